/*
 * Holds one card's refresh schedule and persists it to a property bag through Serialize, under the
 * PT_CRI_* keys. The schedule is made of the last, next and expiration dates, two (units, number)
 * pairs for the refresh rate and the missing-document deletion delay, and a check-link-only flag.
 * Setters store values directly and getters read them back. Every accessor wraps any exception by
 * describing the call, logging a warning and rethrowing it as XPException. Storing also normalises
 * state: the refresh rate is zeroed when there is no next refresh date, and check-link-only is
 * forced false unless SetCheckLinkOnly marked it valid.
 */
package com.lansadex.server.impl.directory;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTCardRefreshInfo;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.PTBasePersist;
import com.lansadex.server.impl.core.PortalLogComponents;

/**
 * All fields are public, so code that assigns them directly bypasses the validity flag that
 * SetCheckLinkOnly sets; Serialize then decides what is written from that flag.
 */
public class PTCardRefreshInfo extends PTBasePersist implements IPTCardRefreshInfo {

    /**
     * Shared by every catch block below to log a warning before the exception is rethrown as
     * XPException.
     */
    private static final OpenLogger logger = OpenLogService.GetLogger(
            PortalLogComponents.Directory, PTCardRefreshInfo.class);

    /**
     * Sets the same defaults that Serialize uses when loading, so a new object and one loaded from
     * an empty bag agree: null dates, zero pairs and a false flag.
     */
    public PTCardRefreshInfo() {
        m_lRefreshRateUnits = 0;
        m_lRefreshRateNumber = 0;
        m_lMissingDocDeletionDelayUnits = 0;
        m_lMissingDocDeletionDelayNumber = 0;
        m_bCheckLinkOnly = false;
        m_bValidCheckLinkOnly = false;
        m_dateLastRefreshedDate = null;
        m_vdtNextRefreshDate = null;
        m_vdtExpirationDate = null;
    }

    /**
     * Returns the stored reference, which is null until it is set or loaded.
     */
    public XPDateTime GetCardLastRefreshedDate() {
        try {
            return m_dateLastRefreshedDate;
        } catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{ "PTCardRefreshInfo.GetCardLastRefreshedDate" });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    public void SetCardLastRefreshedDate(XPDateTime dtLastRefreshedDate) {
        try {
            m_dateLastRefreshedDate = dtLastRefreshedDate;
        } catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{ "PTCardRefreshInfo.SetCardLastRefreshedDate", "dtLastRefreshedDate", dtLastRefreshedDate });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Always fails: the exception built by ThrowException is thrown inside the try, then caught,
     * logged and rethrown as XPException; the two Object parameters only appear in the error text.
     * Read the rate with GetCardRefreshRateUnits and GetCardRefreshRateValue, or with
     * GetCardRefreshSetting(1).
     */
    public void GetCardRefreshRate(Object plTimeUnits, Object plNumber) {
        try {
            throw ThrowException("Deprecated method", -2147467263);
        } catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{ "PTCardRefreshInfo.GetCardRefreshRate", "plTimeUnits", plTimeUnits, "plNumber", plNumber });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Neither value is range-checked. The pair only survives a store if a next refresh date is set
     * at that moment; otherwise Serialize resets both fields to 0.
     */
    public void SetCardRefreshRate(int lTimeUnits, int lNumber) {
        try {
            m_lRefreshRateUnits = lTimeUnits;
            m_lRefreshRateNumber = lNumber;
        } catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{ "PTCardRefreshInfo.SetCardRefreshRate", "lTimeUnits", new Integer(lTimeUnits), "lNumber", new Integer(lNumber) });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Always fails in the same way as GetCardRefreshRate; use the deletion-delay getters or
     * GetCardRefreshSetting(3).
     */
    public void GetCardMissingDocumentDeletionDelay(Object plTimeUnits, Object plNumber) {
        try {
            throw ThrowException("Deprecated method", -2147467263);
        } catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{ "PTCardRefreshInfo.GetCardMissingDocumentDeletionDelay", "plTimeUnits", plTimeUnits, "plNumber", plNumber });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Unlike the refresh rate, this pair is written by Serialize whether or not any date is set.
     */
    public void SetCardMissingDocumentDeletionDelay(int lTimeUnits, int lNumber) {
        try {
            m_lMissingDocDeletionDelayUnits = lTimeUnits;
            m_lMissingDocDeletionDelayNumber = lNumber;
        } catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{ "PTCardRefreshInfo.SetCardMissingDocumentDeletionDelay", "lTimeUnits", new Integer(lTimeUnits), "lNumber", new Integer(lNumber) });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Builds a one-row, two-column array of boxed Integers holding units then number. Setting 1
     * selects the refresh rate and 3 selects the deletion delay; any other value except 2 skips
     * the switch and yields 0 and 0. Example: after SetCardRefreshRate(4, 15), setting 1 returns
     * [[4, 15]].
     */
    public Object GetCardRefreshSetting(int lRefreshSetting) {
        try {
            int lTimeUnits = (0);
            int lNumber = (0);

            switch (lRefreshSetting) {

            case 1:
                lTimeUnits = m_lRefreshRateUnits;
                lNumber = m_lRefreshRateNumber;
                break;
            case 2:
                ThrowException("Stored cards don't have expiration delays- they have already been assigned expiration dates.  Please use get_CardExpirationDate.", -2147467263);
                break;
            case 3:
                lTimeUnits = m_lMissingDocDeletionDelayUnits;
                lNumber = m_lMissingDocDeletionDelayNumber;
                break;
            }
            // Callers read units at [0][0] and the number at [0][1].
            Object[][] saRefreshSettings = new Object[1][2];
            saRefreshSettings[0][0] = new Integer(lTimeUnits);
            saRefreshSettings[0][1] = new Integer(lNumber);
            return saRefreshSettings;
        } catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{ "PTCardRefreshInfo.GetCardRefreshSetting", "lRefreshSetting", new Integer(lRefreshSetting) });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    public XPDateTime GetCardExpirationDateAsXPDateTime() {
        try {
            return m_vdtExpirationDate;
        } catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{ "PTCardRefreshInfo.GetCardExpirationDateAsXPDateTime" });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * A null argument clears the date; any other value is stored as the same reference, not a
     * copy.
     */
    public void SetCardExpirationDate(XPDateTime vdtExpirationDate) {
        try {
            {
                if (null == vdtExpirationDate) {
                    m_vdtExpirationDate = null;
                } else {
                    m_vdtExpirationDate = vdtExpirationDate;
                }
            }
        } catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{ "PTCardRefreshInfo.SetCardExpirationDate", "vdtExpirationDate", vdtExpirationDate });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Reports the in-memory flag. After a load it can be true while GetValidCheckLinkOnly is
     * false, and in that case the next store writes it as false.
     */
    public boolean GetCheckLinkOnly() {
        try {
            return m_bCheckLinkOnly;
        } catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{ "PTCardRefreshInfo.GetCheckLinkOnly" });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * True only after SetCheckLinkOnly has run on this instance. The constructor sets it false and
     * loading never restores it.
     */
    public boolean GetValidCheckLinkOnly() {
        try {
            return m_bValidCheckLinkOnly;
        } catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{ "PTCardRefreshInfo.GetValidCheckLinkOnly" });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Marking the flag valid here is what lets Serialize write the chosen value; assigning
     * m_bCheckLinkOnly directly does not.
     */
    public void SetCheckLinkOnly(boolean bCheckLinkOnly) {
        try {
            m_bCheckLinkOnly = bCheckLinkOnly;
            m_bValidCheckLinkOnly = true;
        } catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{ "PTCardRefreshInfo.SetCheckLinkOnly", "bCheckLinkOnly", new Boolean(bCheckLinkOnly) });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    public int GetCardRefreshRateUnits() {
        try {
            return m_lRefreshRateUnits;
        } catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{ "PTCardRefreshInfo.GetCardRefreshRateUnits" });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Paired with GetCardRefreshRateUnits; both read 0 after a store that had no next refresh
     * date.
     */
    public int GetCardRefreshRateValue() {
        try {
            return m_lRefreshRateNumber;
        } catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{ "PTCardRefreshInfo.GetCardRefreshRateValue" });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    public int GetCardMissingDocumentDeletionDelayUnits() {
        try {
            return m_lMissingDocDeletionDelayUnits;
        } catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{ "PTCardRefreshInfo.GetCardMissingDocumentDeletionDelayUnits" });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    public int GetCardMissingDocumentDeletionDelayValue() {
        try {
            return m_lMissingDocDeletionDelayNumber;
        } catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{ "PTCardRefreshInfo.GetCardMissingDocumentDeletionDelayValue" });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Names are matched with XPStringUtility.Compare returning 0, and each recognised name returns
     * this object. An unrecognised name raises an exception that the catch below logs and rethrows
     * as XPException.
     */
    @Override
    public Object GetInterfaces(String strInterfaceName) {
        try {
            if (0 == XPStringUtility.Compare("IPTPersist", strInterfaceName)) {
                return this;
            } else if (0 == XPStringUtility.Compare("IPTServerContext", strInterfaceName)) {
                return (IPTServerContext) this;
            } else if (0 == XPStringUtility.Compare("IPTCardRefreshInfo", strInterfaceName)) {
                return this;
            } else {
                throw ThrowException("PTCardRefreshInfo.GetInterfaces: " + "Interface not recognized: " + strInterfaceName, -2147024809);
            }

        } catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{ "PTCardRefreshInfo.GetInterfaces", "strInterfaceName", strInterfaceName });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Has no try/catch, so failures from the bag helpers reach the caller without the description
     * and logging the other methods add. Storing changes fields as well as writing them.
     */
    @Override
    public void Serialize(IXPPropertyBag spBag, boolean bStoring) {
        if (bStoring) {
            // The last refreshed date is passed to PXDATE_SAVE even when null, whereas the next
            // refresh and expiration dates below are skipped when null.
            PXDATE_SAVE(spBag, "PT_CRI_LRD", m_dateLastRefreshedDate);
            if (null != m_vdtNextRefreshDate) {
                PXDATE_SAVE(spBag, "PT_CRI_NRD", m_vdtNextRefreshDate);
            } else {
                // Without a next refresh date the rate is meaningless, so it is zeroed in memory
                // and in the bag. Example: rate (4, 15) with no next date writes 0 and 0, and
                // GetCardRefreshRateUnits returns 0 afterwards.
                m_lRefreshRateUnits = 0;
                m_lRefreshRateNumber = 0;
            }

            if (null != m_vdtExpirationDate) {
                PXDATE_SAVE(spBag, "PT_CRI_ED", m_vdtExpirationDate);
            }

            // If the flag was never marked valid it is forced false. Example: m_bCheckLinkOnly
            // true from a load, with no SetCheckLinkOnly call, is written as 0 and becomes false
            // in memory.
            m_bCheckLinkOnly = m_bValidCheckLinkOnly ? m_bCheckLinkOnly : false;
            PXINT_SAVE(spBag, "PT_CRI_RRU", m_lRefreshRateUnits);
            PXINT_SAVE(spBag, "PT_CRI_RRN", m_lRefreshRateNumber);
            PXINT_SAVE(spBag, "PT_CRI_DDU", m_lMissingDocDeletionDelayUnits);
            PXINT_SAVE(spBag, "PT_CRI_DDN", m_lMissingDocDeletionDelayNumber);
            // The boolean is stored as 1 or 0, and loading treats only 1 as true.
            PXINT_SAVE(spBag, "PT_CRI_CLO", m_bCheckLinkOnly ? 1 : 0);
        } else {
            // Missing keys fall back to null dates and zero numbers, the constructor's defaults.
            // m_bValidCheckLinkOnly is left as it was.
            m_dateLastRefreshedDate = PXDATE_LOAD(spBag, "PT_CRI_LRD", null);
            m_vdtNextRefreshDate = PXDATE_LOAD(spBag, "PT_CRI_NRD", null);
            m_vdtExpirationDate = PXDATE_LOAD(spBag, "PT_CRI_ED", null);
            m_lRefreshRateUnits = PXINT_LOAD(spBag, "PT_CRI_RRU", 0);
            m_lRefreshRateNumber = PXINT_LOAD(spBag, "PT_CRI_RRN", 0);
            m_lMissingDocDeletionDelayUnits = PXINT_LOAD(spBag, "PT_CRI_DDU", 0);
            m_lMissingDocDeletionDelayNumber = PXINT_LOAD(spBag, "PT_CRI_DDN", 0);
            int nCheckLinkOnly = PXINT_LOAD(spBag, "PT_CRI_CLO", 0);
            // Any stored value other than 1, such as 2 or -1, loads as false.
            m_bCheckLinkOnly = (1 == nCheckLinkOnly);
        }
        return;
    }

    public XPDateTime GetCardNextRefreshDateAsXPDateTime() {
        try {
            return m_vdtNextRefreshDate;
        } catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{ "PTCardRefreshInfo.GetCardNextRefreshDateAsXPDateTime" });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    public void SetCardNextRefreshDate(XPDateTime vdtNextRefreshDate) {
        try {
            {
                if (null == vdtNextRefreshDate) {
                    m_vdtNextRefreshDate = null;
                } else {
                    m_vdtNextRefreshDate = vdtNextRefreshDate;
                }
            }
        } catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{ "PTCardRefreshInfo.SetCardNextRefreshDate", "vdtNextRefreshDate", vdtNextRefreshDate });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Same value as GetCardNextRefreshDateAsXPDateTime, typed as Object for callers that handle
     * dates generically.
     */
    public Object GetCardNextRefreshDateAsObject() {
        try {
            return GetCardNextRefreshDateAsXPDateTime();
        } catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{ "PTCardRefreshInfo.GetCardNextRefreshDateAsObject" });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Null passes the cast and clears the date. A non-XPDateTime argument fails the cast, and the
     * catch wraps that failure as XPException.
     */
    public void SetCardNextRefreshDate(Object oNextRefreshDate) {
        try {
            SetCardNextRefreshDate((XPDateTime) oNextRefreshDate);
        } catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{ "PTCardRefreshInfo.SetCardNextRefreshDate", "oNextRefreshDate", oNextRefreshDate });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    public Object GetCardExpirationDateAsObject() {
        try {
            return GetCardExpirationDateAsXPDateTime();
        } catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{ "PTCardRefreshInfo.GetCardExpirationDateAsObject" });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Same cast and null behaviour as the Object overload of SetCardNextRefreshDate.
     */
    public void SetCardExpirationDate(Object oExpirationDate) {
        try {
            SetCardExpirationDate((XPDateTime) oExpirationDate);
        } catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{ "PTCardRefreshInfo.SetCardExpirationDate", "oExpirationDate", oExpirationDate });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Units and number form one refresh-rate pair. This class stores the units code without
     * interpreting it.
     */
    public int m_lRefreshRateUnits = 0;

    public int m_lRefreshRateNumber = 0;

    /**
     * Deletion-delay pair, stored and loaded unconditionally.
     */
    public int m_lMissingDocDeletionDelayUnits = 0;

    public int m_lMissingDocDeletionDelayNumber = 0;

    public boolean m_bCheckLinkOnly = false;

    /**
     * Records that the check-link-only flag was set explicitly, which is what lets Serialize keep
     * it.
     */
    public boolean m_bValidCheckLinkOnly = false;

    public XPDateTime m_dateLastRefreshedDate = null;

    /**
     * Its presence at store time decides whether the refresh-rate pair is kept or zeroed.
     */
    public XPDateTime m_vdtNextRefreshDate = null;

    public XPDateTime m_vdtExpirationDate = null;
}
