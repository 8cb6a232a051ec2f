package com.lansadex.server.impl.directory;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArray;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTCardPropertyValue;
import com.lansadex.server.IPTCardPropertyValues;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTProperty;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBasePersist;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;
import com.lansadex.server.impl.properties.PTPropertyCacheEntry;

/**
* Description:
* This class is responsible for persisting and instantiating the the collection of properties on a user card.
* This class implements IPTCardPropertyValues.
*/
public class PTCardPropertyValues extends PTBasePersist implements IPTCardPropertyValues{


    private PTCard          m_pParentCard;
    /**
    * Set when this collection belongs to a card; enables handling of the card's intrinsic (mapped) properties.
    */
    private boolean         m_bCreatedByCard = false;

    // an ordered array of all the PTCardPropValue objects in this collection
    private XPArrayList     m_arPropValues;

    // Internal session isn
    private InternalSession m_isn;

    private static final String   g_szCardPropValuesCount     = "#";
    private static final String   g_szCardPropValuesOverride = "O";
    private static final String   g_szCardPropValuesFieldValue = "V";

    /**
     * Logger
     */
    private final static OpenLogger logger = OpenLogService.GetLogger(
            PortalLogComponents.Directory, PTCardPropertyValues.class);

    /**
    * Derived constructor accepting a InternalSession
    */
    public PTCardPropertyValues(InternalSession isn)
    {
        // This stays null until EnableCardMapping binds a card. Mapping checks read it only after
        // m_bCreatedByCard is set.
        m_pParentCard = null;

         // initialze property value list to empty list
        m_arPropValues = new XPArrayList();
        m_isn = isn;
    }   //  PTCardPropertyValues::PTCardPropertyValues



    public void Serialize(IXPPropertyBag spBag, boolean bStoring)
    {
        // The public path passes bInternal false, so field values of intrinsic properties are
        // included when storing.
        InternalSerialize(spBag, bStoring, false/*bInternal*/);
    }

    public boolean GetDirty()
    {
        boolean bDirty = false;
        
        synchronized (GetSynchronizeLock()) {
            bDirty = super.GetDirty();

            // The collection counts as dirty if its own flag is set or any entry is dirty. The
            // loop stops at the first dirty entry.
            if (false == bDirty)
            {
                int nCount = m_arPropValues.GetSize();

                for (int j = 0; false == bDirty && j < nCount; j++)
                {
                    PTCardPropertyValue spPropVal = (PTCardPropertyValue) m_arPropValues.GetElement(j);

                    if (spPropVal.GetDirty())
                        bDirty = true;
                }
            }
        }

        return bDirty;
    }

    public void SetDirty(boolean bDirty)
    {
        synchronized (GetSynchronizeLock()) {
            super.SetDirty(bDirty);

            // Clearing the flag also cleans every entry, so GetDirty reports clean afterwards.
            // Setting it to true leaves the entries unchanged.
            if (false == bDirty)
            {
                // loop through all properties and mark them as clean
                int nCount = m_arPropValues.GetSize();
                for (int j = 0; j < nCount; j++) {
                    PTCardPropertyValue spPropVal = (PTCardPropertyValue) m_arPropValues.GetElement(j);

                    spPropVal.SetDirty(false);
                }
            }
        }
    }

    /**
    * Given property id resolves it to IPTProperty
    */
    IPTProperty FindProperty(int nPropertyID)
    {
        IPTProperty spProperty = null;
        try {
            // Any failure, including the security check, yields null and is logged only at debug
            // level.
            spProperty = ((PTPropertyCacheEntry) Global.GetCache(36).FindOrCreateObjectCheckSecurity(nPropertyID, m_isn)).getUnderlyingObject();
        } catch (Exception e) {
            logger.Debug(e, "Couldn't find property with id." + nPropertyID);
            spProperty = null;
        }

        return spProperty;
    }


    public IPTCardPropertyValue Add(int nPropertyID)
    {
        try {
            PTCardPropertyValue objPropertyValue = null;
            synchronized (GetSynchronizeLock()) {
                boolean bMapped = CheckMappingEnabled();

                if (bMapped) {
                    // Intrinsic properties already exist through the card, so adding one is
                    // rejected as a duplicate.
                    if (m_pParentCard.IsMappedProperty(nPropertyID)) {
                        ThrowException("Duplicate entry found.", -2147024809);
                    }
                }

                // If the property is not unique, fail
                for (int i = 0; i < m_arPropValues.GetSize(); i++) {
                    PTCardPropertyValue pPropVal = (PTCardPropertyValue) m_arPropValues.GetElement(i);
                    if (pPropVal.GetPropertyID() == nPropertyID) {
                        // A value for this property already exists. Return failure.
                        ThrowException("Duplicate entry found.", -2147024809);
                    }
                }

                // Now we can proceed, set fieldvalue to nil
                objPropertyValue = new PTCardPropertyValue(this, nPropertyID, null/*vFieldValue*/, null/*vOverrideValue*/);
                m_arPropValues.Add(objPropertyValue);
                // Only the collection flag is set here. The new entry is reached through
                // GetDirty's loop.
                SetDirty(true);
            }

            return objPropertyValue;
        } catch (Exception __ex) {
            String __desc = Global.DescribeFuncForError(__ex, new Object[]{"PTCardPropertyValues.Add", "nPropertyID", new Integer(nPropertyID)});
            logger.Warn(__ex, __desc);
            throw XPException.GetInstance(__desc, __ex);
        }
    }





    public void Clear()
    {
        try {
            synchronized (GetSynchronizeLock()) {
                // clear all the property values
                m_arPropValues.Clear();
                SetDirty(true);
            }
        } catch (Exception __ex) {
            String __desc = Global.DescribeFuncForError(__ex, new Object[]{"PTCardPropertyValues.Clear"});
            logger.Warn(__ex, __desc);
            throw XPException.GetInstance(__desc, __ex);
        }
    }





    public void ClearFieldValues()
    {
        try {
            synchronized (GetSynchronizeLock()) {
                Object vFieldValue = null;

                // The index advances only when an entry is kept. RemoveAt shifts the next entry
                // into slot i, so incrementing after a removal would skip it.
                for (int i = 0; i < m_arPropValues.GetSize(); /*Increment Not Here*/) {
                    PTCardPropertyValue pPropertyValue = (PTCardPropertyValue) m_arPropValues.GetElement(i);
                    pPropertyValue.SetFieldValueInternal(vFieldValue);

                    // if there's a non-empty override value, then increment running total, else remove property
                    Object vOverrideValue = pPropertyValue.GetOverrideValueAsObject();

                    // Entries with an override keep it and now carry a null field value. Entries
                    // without one are dropped, because nothing would be left in them.
                    if (null != vOverrideValue) {
                        i++;
                    } else {
                        m_arPropValues.RemoveAt(i);
                    }
                }

                // mark the collection as dirty
                SetDirty(true);
            }
        } catch (Exception __ex) {
            String __desc = Global.DescribeFuncForError(__ex, new Object[]{"PTCardPropertyValues.ClearFieldValues"});
            logger.Warn(__ex, __desc);
            throw XPException.GetInstance(__desc, __ex);
        }
    }

    public IPTCardPropertyValues Clone()
    {
        try {
            PTCardPropertyValues spValues;
            synchronized (GetSynchronizeLock()) {
                XPArrayList arPropIDs = new XPArrayList();

                // When mapping is on, this includes the card's intrinsic ids. The clone is not
                // mapping-enabled, so those ids become ordinary stored entries carrying whatever
                // GetItem reports for them.
                InternalGetPropertyIDs(arPropIDs);

                spValues = new PTCardPropertyValues(m_isn);

                for (int i = 0; i < arPropIDs.GetSize(); i++) {
                    PTCardPropertyValue spValue = (PTCardPropertyValue) GetItem(XPConvert.ToInteger(arPropIDs.GetElement(i)));
                    OpenCode.Assert(null != spValue);

                    // Add on the new collection enforces the same uniqueness rule, so duplicate
                    // ids would throw here.
                    PTCardPropertyValue spNewValue = (PTCardPropertyValue) spValues.Add(spValue.GetPropertyID());

                    // field value
                    spNewValue.SetFieldValueInternal(spValue.GetFieldValueAsObject());

                    // override value
                    Object oOverrideValue = spValue.GetOverrideValueAsObject();

                    // Only a non-null override is copied, leaving the new entry's default
                    // otherwise.
                    if (null != oOverrideValue)
                        spNewValue.SetOverrideValue(oOverrideValue);
                }
                // Add marked the new collection dirty. A fresh copy starts clean so it is not seen
                // as modified.
                spValues.SetDirty(false);
            }

            return spValues;
        } catch (Exception __ex) {
            String __desc = Global.DescribeFuncForError(__ex, new Object[]{"PTCardPropertyValues.Clone"});
            logger.Warn(__ex, __desc);
            throw XPException.GetInstance(__desc, __ex);
        }
    }

    /**
    * @param spME
    */
    public void Export(IPTMigrationElement spME)
    {
        try {
            synchronized (GetSynchronizeLock()) {
                boolean bStoring = true;
                boolean bMapped = CheckMappingEnabled();

                // make a note of the element
                spME.BeginComplexElement("PTCARDPROPERTYVALUES", bStoring);

                // how many property values do we have?
                int nCount = m_arPropValues.GetSize();
                MigrationHelpers.PXINT_SAVE(spME, "COUNT", nCount);

                // create an array of property ids for PXOBJECTREFERENCEARRAY
                MigrationReference[] arRefs = new MigrationReference[nCount];

                // loop through the property value list
                for (int i = 0; i < nCount; i++) {
                    // cast it to an object
                    PTCardPropertyValue pPropVal = (PTCardPropertyValue) m_arPropValues.GetElement(i);

                    // usual bracket
                    Object vFieldValue = pPropVal.GetFieldValueAsObject();
                    Object vOverrideValue = pPropVal.GetOverrideValueAsObject();

                    // build an object reference for this property value
                    arRefs[i] = new MigrationReference();
                    arRefs[i].SetDependencyType(1);
                    // This uses the same class id as the cache lookup in FindProperty, so each
                    // reference points at the property object the entry uses.
                    arRefs[i].SetClassID(36);
                    arRefs[i].SetObjectID(pPropVal.GetPropertyID());

                    // field value
                    if (!bMapped || !m_pParentCard.IsMappedProperty(pPropVal.GetPropertyID())) {
                        // Null values produce no element. Import checks ChildElementExists for
                        // each tag, so the element may be absent.
                        if (null != vFieldValue) {
                            // Tags are keyed by list position, so the order of m_arPropValues must
                            // match the order of arRefs written below.
                            spME.WriteSimpleElement("FIELDVAL" + i, vFieldValue);
                        }
                    }

                    // property override value
                    if (null != vOverrideValue) {
                        spME.WriteSimpleElement("OVERRIDE" + i, vOverrideValue);
                    }
                }

                // persist the array of property value names (dependencies are objects)
                MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "PROPERTYIDS", arRefs);

                // close the object element
                spME.EndComplexElement("PTCARDPROPERTYVALUES");
            }

        } catch (Exception __ex) {
            String __desc = Global.DescribeFuncForError(__ex, new Object[]{"PTCardPropertyValues.Export", "spME", spME});
            logger.Warn(__ex, __desc);
            throw XPException.GetInstance(__desc, __ex);
        }

    }





    public IXPEnumerator GetEnumerator()
    {
        try {
            CardPropValuesEnum pEnum;
            synchronized (GetSynchronizeLock()) {
                CheckMappingEnabled();
                pEnum = new CardPropValuesEnum(this);
            }
            return pEnum;
        } catch (Exception __ex) {
            String __desc = Global.DescribeFuncForError(__ex, new Object[]{"PTCardPropertyValues.GetEnumerator"});
            logger.Warn(__ex, __desc);
            throw XPException.GetInstance(__desc, __ex);
        }
    }

    public IPTCardPropertyValue GetItem(int nPropertyID)
    {
        try {
            IPTCardPropertyValue objPropertyValue = null;

            synchronized (GetSynchronizeLock()) {
                boolean bMapped = CheckMappingEnabled();

                // Intrinsic properties are not stored in the list. Each call returns a new value
                // object bound to the card, so two calls never return the same instance.
                if (bMapped && m_pParentCard.IsMappedProperty(nPropertyID)) {
                    PTCardPropertyValue pValue = new PTCardPropertyValue(this, nPropertyID, null/*vFieldValue*/, null/*vOverrideValue*/);
                    pValue.EnableCardMapping(m_pParentCard, true /*bCreatedByCollection*/);
                    objPropertyValue = pValue;
                } else {
                    // Returns null when no entry has this id.
                    for (int i = 0; i < m_arPropValues.GetSize(); i++) {
                        PTCardPropertyValue pPropVal = (PTCardPropertyValue) m_arPropValues.GetElement(i);

                        if (pPropVal.GetPropertyID() == nPropertyID) {
                            objPropertyValue = pPropVal;
                            break;
                        }

                    } // end for loop

                }
            }

            return objPropertyValue;
        } catch (Exception __ex) {
            String __desc = Global.DescribeFuncForError(__ex, new Object[]{"PTCardPropertyValues.GetItem", "nPropertyID", new Integer(nPropertyID)});
            logger.Warn(__ex, __desc);
            throw XPException.GetInstance(__desc, __ex);
        }
    }







    public Object[] GetPropertyIDs()
    {
        try {
            Object aPropertyIDs[] = null;
            synchronized (GetSynchronizeLock()) {
                XPArrayList arPropIDs = new XPArrayList();
                InternalGetPropertyIDs(arPropIDs);
                aPropertyIDs = arPropIDs.ToArray();
                // Sorting discards the order of the list and the mapped-first order from
                // InternalGetPropertyIDs.
                XPArray.Sort(aPropertyIDs);
            }
            return aPropertyIDs;
        } catch (Exception __ex) {
            String __desc = Global.DescribeFuncForError(__ex, new Object[]{"PTCardPropertyValues.GetPropertyIDs"});
            logger.Warn(__ex, __desc);
            throw XPException.GetInstance(__desc, __ex);
        }
    }

    /**
    * @param spME
    */
    public void Import(IPTMigrationElement spME)
    {

        try {
            synchronized (GetSynchronizeLock()) {
                boolean bStoring = false;
                boolean bMapped = CheckMappingEnabled();

                // open the elements object record
                spME.BeginComplexElement("PTCARDPROPERTYVALUES", bStoring);

                // remove all items
                m_arPropValues.Clear();

                // get number of item and array of dependencies
                int nCount = 0;
                // Missing COUNT leaves the default of 0, so nothing is loaded.
                nCount = MigrationHelpers.PXINT_LOAD(spME, "COUNT", nCount);
                MigrationReference[] arRefs = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME, "PROPERTYIDS");

                // loop through the array of item names
                for (int i = 0; i < nCount; i++) {
                    // retrieve the property id from the objectreference array
                    int nPropertyID = arRefs[i].GetObjectID();

                    // initialize property values
                    Object vFieldValue = null;
                    Object vOverrideValue = null;

                    // suffix utility
                    String bstrFieldValueTag = "FIELDVAL" + i;
                    String bstrOverrideTag = "OVERRIDE" + i;

                    // field value
                    if (spME.ChildElementExists(bstrFieldValueTag)) {
                        vFieldValue = spME.ReadSimpleElementAsObject(bstrFieldValueTag);

                    }

                    // property override value
                    if (spME.ChildElementExists(bstrOverrideTag)) {
                        vOverrideValue = spME.ReadSimpleElementAsObject(bstrOverrideTag);
                    }

                    // Intrinsic properties found in the import are skipped, matching the load rule
                    // in InternalSerialize.
                    if (true == bMapped && true == m_pParentCard.IsMappedProperty(nPropertyID)) {
                        logger.Info("CPTCardPropertyValues::Import() skipping intrinsic property (" + nPropertyID + ")");
                    } else {
                        PTCardPropertyValue pPropertyValue = new PTCardPropertyValue(this, nPropertyID, vFieldValue, vOverrideValue);

                        if (bMapped && m_pParentCard.IsMappedProperty(nPropertyID)) {
                            pPropertyValue.EnableCardMapping(m_pParentCard, true/*bCreatedByCollection*/);
                        }

                        m_arPropValues.Add(pPropertyValue);
                    }
                }

                // close the element
                spME.EndComplexElement("PTCARDPROPERTYVALUES");
            }// end lock block

        } catch (Exception __ex) {
            String __desc = Global.DescribeFuncForError(__ex, new Object[]{"PTCardPropertyValues.Import", "spME", spME});
            logger.Warn(__ex, __desc);
            throw XPException.GetInstance(__desc, __ex);
        }
    }







    public void Remove(int nPropertyID)
    {
        try {
            synchronized (GetSynchronizeLock()) {
                boolean bMapped = CheckMappingEnabled();

                // Intrinsic properties cannot be removed. An id that is not present is a no-op and
                // leaves the dirty flag unchanged.
                if (bMapped && m_pParentCard.IsMappedProperty(nPropertyID)) {
                    ThrowException("Cannot remove instrinsic card property.", -2147024809);
                }

                // scan the list for a property with the desired ID
                for (int i = 0; i < m_arPropValues.GetSize(); i++) {
                    PTCardPropertyValue pPropVal = (PTCardPropertyValue) m_arPropValues.GetElement(i);

                    // if it matches the desired ID then remove the property item
                    if (pPropVal.GetPropertyID() == nPropertyID) {

                        // Only the first match is removed, which is enough because Add keeps ids
                        // unique.
                        m_arPropValues.RemoveAt(i);
                        SetDirty(true);

                        break;
                    }
                }
            }
        } catch (Exception __ex) {
            String __desc = Global.DescribeFuncForError(__ex, new Object[]{"PTCardPropertyValues.Remove", "nPropertyID", new Integer(nPropertyID)});
            logger.Warn(__ex, __desc);
            throw XPException.GetInstance(__desc, __ex);
        }
    }

    /**
    * Set flag to notify this collection of the parent card. The collection must still be empty at this point.
    * @param _card
    */
    public void EnableCardMapping(PTCard _card)
    {
        try {
            // Must be called while the collection is still empty. Entries added earlier would not
            // have been checked against the card's intrinsic ids.
            m_pParentCard = _card;

            OpenCode.Assert(null != m_pParentCard);
            m_bCreatedByCard = true;

            OpenCode.Assert(m_arPropValues.GetSize() == 0);
        } catch (Exception __ex) {
            String __desc = Global.DescribeFuncForError(__ex, new Object[]{"PTCardPropertyValues.EnableCardMapping", "card", _card});
            logger.Warn(__ex, __desc);
            throw XPException.GetInstance(__desc, __ex);
        }

    }

    /**
    * This is called to verify if the collection has to look for intrinsic properties and handle such
    * properties; it also checks that the parent card is still available.
    * @return true if we need to treat the collection of property values as mapped
    */
    public boolean CheckMappingEnabled()
    {
        synchronized (GetSynchronizeLock()) {
            // Collections never bound to a card behave as plain lists.
            if (false == m_bCreatedByCard) {
                return false;
            }

            // by the time we get here, it means caller has enabled mapping. We need to check if the card is still available
            if (null == m_pParentCard) {
                // doesn't exist
                ThrowException("Card no longer available.", -2147024891);
            }

        }

        return true;
    }

    /**
    * Returns list of property ids with property values.
    * @param arPropIDs
    */
    public void InternalGetPropertyIDs(XPArrayList arPropIDs)
    {
        // No lock is taken here apart from the one inside CheckMappingEnabled. Callers hold
        // GetSynchronizeLock for the whole walk.
        boolean bMapped = CheckMappingEnabled();

        // if called from a mapped card get all the mapped property ids first
        if (true == bMapped) {
            // Mapped ids come first, then stored ids. Because Add rejects intrinsic ids and
            // loading skips them, no id appears twice.
            m_pParentCard.GetMappedPropertyIDs(arPropIDs);

        }

        // then find all the other property ids
        for (int i = 0; i < m_arPropValues.GetSize(); i++) {
            // cast it to an object
            PTCardPropertyValue pPropertyValue = (PTCardPropertyValue) m_arPropValues.GetElement(i);
            arPropIDs.Add(new Integer(pPropertyValue.GetPropertyID()));
        }
    }

    /**
    * @param spBag
    */
    public void InternalSerialize(IXPPropertyBag spBag, boolean bStoring, boolean bInternal)
    {
        try {
            synchronized (GetSynchronizeLock()) {
                boolean bMapped = CheckMappingEnabled();

                if (bStoring) {
                    // how many property values do we have?
                    int nCount = m_arPropValues.GetSize();
                    // Bag layout: "#" holds the count, and each entry i uses "i" for the property
                    // id, "iV" for the field value and "iO" for the override. For example, the
                    // third entry uses "2", "2V" and "2O".
                    PXINT_SAVE(spBag, g_szCardPropValuesCount, nCount);

                    // loop through the property value list
                    for (int i = 0; i < nCount; i++) {
                        // retrieve property value
                        PTCardPropertyValue pPropVal = (PTCardPropertyValue) m_arPropValues.GetElement(i);

                        // field value
                        Object vFieldValue = pPropVal.GetFieldValueAsObject();
                        Object vOverrideValue = pPropVal.GetOverrideValueAsObject();

                        // dump the propertyid and
                        spBag.Write(XPConvert.ToString(i), pPropVal.GetPropertyID());

                        // The field value of an intrinsic property is left out only when mapping
                        // is on and bInternal is true. Serialize passes false, so the public path
                        // still writes it. The override is always written when present.
                        if ((!bMapped || !bInternal || !m_pParentCard.IsMappedProperty(pPropVal.GetPropertyID())) && (null != vFieldValue)) {
                            spBag.Write(XPConvert.ToString(i) + g_szCardPropValuesFieldValue, vFieldValue);
                        }

                        if (null != vOverrideValue) {
                            spBag.Write(XPConvert.ToString(i) + g_szCardPropValuesOverride, vOverrideValue);
                        }
                    }
                } else {
                    // remove all items
                    m_arPropValues.Clear();

                    // get number of item and array of dependencies
                    int nCount = 0;
                    // Missing "#" leaves the default of 0, so the list stays empty.
                    nCount = PXINT_LOAD(spBag, g_szCardPropValuesCount, nCount);

                    // loop through the array of item names
                    for (int i = 0; i < nCount; i++) {
                        // retrieve the property value from the propertybag
                        int nPropertyID = spBag.ReadAsInt(XPConvert.ToString(i));

                        // initialize property values
                        Object vFieldValue = spBag.ReadAsObject(XPConvert.ToString(i) + g_szCardPropValuesFieldValue);
                        Object vOverrideValue = spBag.ReadAsObject(XPConvert.ToString(i) + g_szCardPropValuesOverride);

                        // Intrinsic properties are owned by the card, so stored values for them
                        // are ignored on load rather than duplicated in the list.
                        if (true == bMapped && true == m_pParentCard.IsMappedProperty(nPropertyID)) {

                            logger.Info("PTCardPropertyValues::InternalSerialize skipping intrinsic property (0x{0}x)", nPropertyID);
                        } else {
                            PTCardPropertyValue pPropertyValue = new PTCardPropertyValue(this, nPropertyID, vFieldValue, vOverrideValue);

                            if (bMapped && true == m_pParentCard.IsMappedProperty(nPropertyID)) {
                                pPropertyValue.EnableCardMapping(m_pParentCard, true /*bcreatedByCollection*/);
                            }

                            m_arPropValues.Add(pPropertyValue);
                        }
                    }
                }
            }

        } catch (Exception __ex) {
            String __desc = Global.DescribeFuncForError(__ex, new Object[]{"PTCardPropertyValues.InternalSerialize", "spBag", spBag, "bStoring", new Boolean(bStoring), "bInternal", new Boolean(bInternal)});
            logger.Warn(__ex, __desc);
            throw XPException.GetInstance(__desc, __ex);
        }
    }

    /**
    * Enumerator over the property values of an IPTCardPropertyValues collection.
    */
    private static class CardPropValuesEnum implements IXPEnumerator
    {
        /**
         * Constructor
         * @param spValues
         */
        CardPropValuesEnum(IPTCardPropertyValues spValues)
        {
            m_spValues = spValues;
            m_nCurrentIndex = -1;
            // The ids are captured once, when the enumerator is created. Later changes do not
            // alter the sequence, but GetCurrent reads the live collection and may return null for
            // an id removed since.
            m_arPropertyIDs = (Object[]) spValues.GetPropertyIDs();
        }

        public Object GetCurrent()
        {
            // MoveNext must be called first. At index -1, or past the end, the array access
            // throws.
            return m_spValues.GetItem(XPConvert.ToInteger(m_arPropertyIDs[m_nCurrentIndex]));
        }

        public boolean MoveNext()
        {
            m_nCurrentIndex++;

            return m_nCurrentIndex < m_arPropertyIDs.length;
        }

        // internal members
        /// cache of sorted property ids
        private Object[] m_arPropertyIDs;
        /// what is the current index
        int m_nCurrentIndex;
        /// the collection being enumerated
        IPTCardPropertyValues m_spValues;

    }

}
