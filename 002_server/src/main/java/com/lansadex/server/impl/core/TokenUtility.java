package com.lansadex.server.impl.core;

import com.lansadex.openfoundation.security.XPMACGenerator;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPStringTokenizer;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
Uses a seed key from the server configuration to create authenticated
(MAC-signed) tokens for users.  The seed key is periodically re-read
and kept current in the class.
 */
public class TokenUtility extends PTBase
{
    /**
     * Constructor does NOT read the key; it is read on first use.
     */
    public TokenUtility()
    {
    
    }

    /**
     * use the seed key to build an authenticated token for the user specified.
     * The token is valid for lLifeTimeMinutes minutes.
     */
    String CreateToken(int lUserID, int lLifeTimeMinutes, InternalSession spIS)
    {
        // m_MACGen stays null until a refresh creates it, so this call must come before the
        // generator is used.
        RefreshIfNecessary(spIS);

        // get the current time.
        XPDateTime dtCurrent = new XPDateTime();
       
        long lCurrentTimeSeconds = (dtCurrent.GetTimeInMilliSeconds())/1000;

        // The cast to long happens before the multiply so that large lifetimes do not overflow.
        // Above 35,791,394 minutes (Integer.MAX_VALUE / 60), int arithmetic would wrap negative.
        long lLifeTimeSeconds = (long)lLifeTimeMinutes*60;  

        long lExpiration = lCurrentTimeSeconds + lLifeTimeSeconds;            

        // The MAC covers "userID|expiry|" including the trailing delimiter, and ValidateToken must
        // rebuild exactly this string. For example, user 42 at 1000 s with a 5-minute lifetime
        // gives "42|1300|" followed by the base64 MAC.
        String strToken = lUserID + STR_TOKEN_DELIMITER + lExpiration + STR_TOKEN_DELIMITER;
        logger.Info("PTTokenUtility::CreateToken TOKENS: Creating token for: " + strToken);
        
        synchronized(m_MACGen) {
        strToken += m_MACGen.GenerateMACBase64(strToken); //MAC has been base64 encoded
        }
        
        return strToken;
    }

    /**
     * validate the <paramref name="strToken"/> passed in by the user is a token that was
     * originally created by this box and has not yet expired.  Note: There is a very small window
     * here which a token can be considered valid and then before it is used, gets
     * invalidated by the reset key process.
     */
    boolean ValidateToken(String strToken, InternalSession spIS)
    {
        RefreshIfNecessary(spIS);

        // Base64 output never contains "|", so a well-formed token splits into exactly three
        // parts.
        XPStringTokenizer strTokenizer = new XPStringTokenizer(strToken, STR_TOKEN_DELIMITER);

        // There are three parts to the token: user ID, expiration time, and MAC.
        if (3 != strTokenizer.GetTokenCount())
        {
            throw ThrowException("PTTokenUtility::ValidateToken TOKENS: Could not read invalid token: " + strToken, -2147024809);
        }

        int iUserID = XPConvert.ToInteger(strTokenizer.GetNextToken());

        long lTokenTimeInSeconds = XPConvert.ToLong(strTokenizer.GetNextToken());
        // Expiry is stored in whole seconds and is scaled back to milliseconds to compare with the
        // clock.
        long lTokenTimeInMilliSeconds = lTokenTimeInSeconds*1000;
        
        String strTokenMAC = strTokenizer.GetNextToken();

        // A zero user ID, a non-positive expiry or an empty MAC throws an exception instead of
        // returning false.
        if (0 == iUserID || 0 >= lTokenTimeInMilliSeconds || 0 == strTokenMAC.length())
        {
            throw ThrowException("PTTokenUtility::ValidateToken TOKENS: Could not read token: " + strToken, -2147024809);
        }

        XPDateTime dtNow = new XPDateTime();

        // A token stays valid up to and including its expiry millisecond.
        if (dtNow.GetTimeInMilliSeconds() > lTokenTimeInMilliSeconds )
        {
            logger.Info("PTTokenUtility::ValidateToken TOKENS: INVALID TOKEN: This token has expired: " + strToken);
            return false;
        }

        //generate partial token and generate MAC        
        String strPartialToken = iUserID + STR_TOKEN_DELIMITER + lTokenTimeInSeconds + STR_TOKEN_DELIMITER;
        
        String  strNewMAC;
        synchronized(m_MACGen) {
        strNewMAC = m_MACGen.GenerateMACBase64(strPartialToken);  //the result is b64 encoded
        }
        
        if (MessageDigest.isEqual(strNewMAC.getBytes(StandardCharsets.UTF_8), strTokenMAC.getBytes(StandardCharsets.UTF_8)))
        {
            logger.Info("PTTokenUtility::ValidateToken TOKENS: Login token validated: " + strPartialToken);
            return true;
        }

        logger.Info("PTTokenUtility::ValidateToken TOKENS: INVALID TOKEN: This token has an invalid message authentication code: " + strToken);
        return false;
    }

    /**
     * Get the user ID from a token string.
     */
    int GetTokenUserID(String strToken)
    {
        int iUserID = 0;

        XPStringTokenizer strTokenizer = new XPStringTokenizer(strToken, STR_TOKEN_DELIMITER);

        // Reads only the first field and checks neither expiry nor MAC. Pass only tokens that
        // ValidateToken has accepted.
        iUserID = XPConvert.ToInteger(strTokenizer.GetNextToken());

        return iUserID;
    }

    /**
     * Creates a new XPMACGenerator with a new key based on the seed key passed.
     * Assumes the synchronize lock is already held.
     */
    private void ResetKeys(String strNewSeedKey)
    {
        logger.Info("PTTokenUtility::ResetKeys Resetting key.");

        // The caller holds the synchronize lock, so the timestamp and the generator are replaced
        // together.
        m_dtLastKeySet = new XPDateTime();

        // create a new mac generator with the new key
        m_MACGen = new XPMACGenerator();
        m_MACGen.InitializeMACGenerator(strNewSeedKey); 
        
    }

    /**
     * Re-reads the seed key and resets the MAC generator once the refresh interval has passed.
     */
    private void RefreshIfNecessary(InternalSession spIS)
    {
        XPDateTime dtNow = new XPDateTime();

        // The check and the reset happen under one lock, so concurrent callers replace the key at
        // most once per interval.
        synchronized (GetSynchronizeLock()) {
	        if (KeysNeedRefresh(dtNow))
	        {
	            ResetKeys(GetSeedKey(spIS));
	        }
        }
    }

    /**
     * Check the time is past m_dtLastKeySet and the timeout interval
     */
    private boolean KeysNeedRefresh(XPDateTime dtNow)
    { 	        
        // The comparison is strict, so the key is re-read only once more than 300000 ms have
        // passed since m_dtLastKeySet.
        if ( dtNow.GetTimeInMilliSeconds() > (m_dtLastKeySet.GetTimeInMilliSeconds() + CPTTOKENUTILITY_DATABASE_KEY_TIMEOUT_MILLISECONDS ))
		{
            return true;
		}        
        return false;
    }

    /**
     * Read the seed key from the server configuration.
     */
    private String GetSeedKey(InternalSession spIS)
    {
        String strSeedKey = XPConvert.ToString(spIS.GetServerConfigParameter(65));
        return strSeedKey;
    }

    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Core, TokenUtility.class);

    ////////////////////////////////
    // Constants and Static
    ////////////////////////////////

    /**
     * constants
     */
    private static String STR_TOKEN_DELIMITER = "|";

    private static long CPTTOKENUTILITY_DATABASE_KEY_TIMEOUT_MILLISECONDS = 300000; // 5 minutes


    ////////////////////////////////
    // Members
    ////////////////////////////////

    
    private XPMACGenerator m_MACGen = null;

    private XPDateTime m_dtLastKeySet = Global.INVALID_DATE;
             

}
