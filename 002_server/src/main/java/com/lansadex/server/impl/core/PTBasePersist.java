package com.lansadex.server.impl.core;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTPersist;
import com.lansadex.server.PortalObjectsFactory;

/**
 * Base for objects that persist through a property bag. Subclasses put their fields in Serialize,
 * and every read or write of the dirty flag holds the lock from GetSynchronizeLock.
 */
public abstract class PTBasePersist extends PTBase implements IPTPersist
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Core, PTBasePersist.class);

    
    /**
     * Starts false, so a new object is clean until something marks it.
     */
    private boolean m_Dirty;
    
    protected PTBasePersist()
    {

    }
    
    public void SetDirty(boolean value)
    {try{
        synchronized(GetSynchronizeLock())
        {
            m_Dirty = value;
        }}catch(Exception __exc) { String __e = Global.DescribeFuncForError(__exc,new Object[] { "PTBasePersist.SetDirty", "value", new Boolean(value) } ); logger.Warn(__exc, __e); throw XPException.GetInstance(__e, __exc); }
    }
    
    public boolean GetDirty()
    {try{
        synchronized(GetSynchronizeLock())
        {
            return m_Dirty;
        }}catch(Exception __exc) { String __e = Global.DescribeFuncForError(__exc,new Object[] { "PTBasePersist.GetDirty" } ); logger.Warn(__exc, __e); throw XPException.GetInstance(__e, __exc); }
    }
    
    
    /**
     * Take the current object state and persist it in the bag
     * @param bag The property bag to serialize save the object into
     */
    public final void Save(IXPPropertyBag bag)
    {try{
        synchronized(GetSynchronizeLock())
        {
            // Storing leaves the dirty flag unchanged.
            Serialize(bag, true);
        }}catch(Exception __exc) { String __e = Global.DescribeFuncForError(__exc,new Object[] { "PTBasePersist.Save", "bag", bag } ); logger.Warn(__exc, __e); throw XPException.GetInstance(__e, __exc); }
    }
    
    /**
     * Load the bag contents into the object
     * @param bag The bag containing the serialized contents of the object
     */
    public final void Load(IXPPropertyBag bag)
    {try{
        synchronized(GetSynchronizeLock())
        {
            // The flag is cleared only after Serialize returns, so a load that throws leaves it as
            // it was.
            Serialize(bag, false);
            SetDirty(false);
        }}catch(Exception __exc) { String __e = Global.DescribeFuncForError(__exc,new Object[] { "PTBasePersist.Load", "bag", bag } ); logger.Warn(__exc, __e); throw XPException.GetInstance(__e, __exc); }
    }
    
    /**
     * Save the state of the object in the specific XML format
     * @param nXMLFormat The format of the XML
     * @return String The serialized object state
     */
    public final String SaveToXML(int nXMLFormat)
    {try{
        // A fresh bag is made for each call, so nothing from an earlier save carries over.
        IXPPropertyBag bag = PortalObjectsFactory.CreatePropertyBag();
        Save(bag);
        return bag.SaveToXML(nXMLFormat);
        }catch(Exception __exc) { String __e = Global.DescribeFuncForError(__exc,new Object[] { "PTBasePersist.SaveToXML", "nXMLFormat", new Integer(nXMLFormat) } ); logger.Warn(__exc, __e); throw XPException.GetInstance(__e, __exc); }
    }
    
    /**
     * Load the object from the serialized XML state version
     * @param bstrXML The serialized object state
     */
    public final void LoadFromXML(String bstrXML)
    {try{
        IXPPropertyBag bag = PortalObjectsFactory.CreatePropertyBag();
        // The XML is parsed into a fresh bag first; if parsing throws, Load never runs and the
        // object keeps its state.
        bag.LoadFromXML(bstrXML);
        Load(bag);
        }catch(Exception __exc) { String __e = Global.DescribeFuncForError(__exc,new Object[] { "PTBasePersist.LoadFromXML", "bstrXML", bstrXML } ); logger.Warn(__exc, __e); throw XPException.GetInstance(__e, __exc); }
    }
    
    
    
    
    
    /**
     * (A) Persist the state of this object by adding stuff to the bag, (B) or
     * load out of the property bag and into the object.
     * @param bag Serialized state of this object
     * @param storing Describes if we are 'loading' from the bag or 'storing' to the bag.
     */
    public abstract void Serialize(IXPPropertyBag bag, boolean storing);
    

    public static final void PXINT_SAVE(IXPPropertyBag bag, String name, int value)
    {
        bag.Write(name, value);
    }

    public static final int PXINT_LOAD(IXPPropertyBag bag, String name, int defaultvalue)
    {
        // Presence is tested separately, so a stored 0 reads back as 0 and only a missing key
        // gives the default.
        if(bag.ReadAsObject(name) == null)
        {
            return defaultvalue;
        }
        else
        {
            int value = bag.ReadAsInt(name);
            return value;
        }
    }

    public static final void PXSTRING_SAVE(IXPPropertyBag bag, String name, String value)
    {
        // empty strings are not written
        if (value != null && !value.equals("")) {
           bag.Write(name, value);
        }
    }

    public static final String PXSTRING_LOAD(IXPPropertyBag bag, String name, String defaultvalue)
    {
        // Because empty strings are not written, saving "" and then loading with default "x"
        // returns "x".
        String pbval = bag.ReadAsString(name);
        return (pbval == null) ? defaultvalue : pbval;
    }  
    
    public static final void PXDATE_SAVE(IXPPropertyBag bag, String name, XPDateTime value)
    {
        if(value != null)
        {
            bag.Write(name, value);
        }
    }
    public static final XPDateTime PXDATE_LOAD(IXPPropertyBag bag, String name, XPDateTime defaultvalue)
    {
        XPDateTime pbval = bag.ReadAsXPDateTime(name);
        return (pbval == null) ? defaultvalue : pbval;
    }

    public static final void PXOBJECT_SAVE(IXPPropertyBag bag, String name, IPTPersist value)
    {
        if (null != value)
        {
            // The object is saved into its own nested bag, stored under the given name.
            IXPPropertyBag spObjBag = PortalObjectsFactory.CreatePropertyBag();
            value.Save(spObjBag);
            bag.Write(name, spObjBag);
        }
    }

    public static final void PXOBJECT_LOAD(IXPPropertyBag bag, String name, IPTPersist value)
    {
        // A missing key leaves value untouched and Load is not called. When the key is present,
        // value must be non-null.
        IXPPropertyBag obj = bag.ReadAsIXPPropertyBag(name);
        if(obj != null) {
            value.Load(obj);
        }
    }

    public static final void PXPROPERTYBAG_SAVE(IXPPropertyBag bag, String name, IXPPropertyBag value)
    {
        if(value != null)
        {
            bag.Write(name, value);
        }
    }
    public static final IXPPropertyBag PXPROPERTYBAG_LOAD(IXPPropertyBag bag, String name, IXPPropertyBag defaultBag)
    {
        // returns a copy so the caller doesn't share the stored bag
        IXPPropertyBag v = bag.ReadAsIXPPropertyBag(name);
        // The default is returned as given, without a copy.
        return (v == null) ? defaultBag : v.Clone();
    }

    public static final void PXARRAY2D_SAVE(IXPPropertyBag bag, String name, Object[][] value)
    {
        // Null and zero-length arrays are both skipped, so an empty array loads back as the
        // default.
        if(value != null && value.length > 0) {
            bag.Write(name, value);
        }
    }

    public static final Object[][] PXARRAY2D_LOAD(IXPPropertyBag bag, String name, Object[][] defaultvalue)
    {
        Object[][] pbval = bag.ReadAsObject2DArray(name);
        return (pbval == null) ? defaultvalue : pbval;
    }

    public static final void PXARRAY1D_SAVE(IXPPropertyBag bag, String name, Object[] value)
    {
        // Unlike the 2D form, a zero-length array is written here; only null is skipped.
        if ( value != null ) {
            bag.Write( name, value );
        }
    }

    public static final Object[] PXARRAY1D_LOAD(IXPPropertyBag bag, String name, Object[] defaultvalue)
    {
        Object[] pbval = bag.ReadAsObject1DArray(name);
        return (pbval == null) ? defaultvalue : pbval;
    }





}
