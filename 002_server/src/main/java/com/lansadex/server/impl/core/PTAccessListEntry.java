/*
 * Holds one access-list entry with a class ID, object ID, access level, display name and read-only
 * flag, and persists it through the integer bag helpers in PTBasePersist. Serialize writes or
 * reads only the four integers, so the name never reaches the bag and a reload empties it. The
 * name and the access level are read and written under GetSynchronizeLock, which for this class is
 * the entry itself. A read-only entry refuses a reload, and it refuses an access-level change
 * unless it is the entry with class ID 2 and object ID 51.
 */
package com.lansadex.server.impl.core;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessListEntry;
import com.lansadex.server.impl.admin.PTUpgradeManager;

public class PTAccessListEntry extends PTBasePersist implements IPTAccessListEntry
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Core, PTAccessListEntry.class);

    
    public static final String PB_KEY_ACCESSLEVEL = "ACCESS";
    public static final String PB_KEY_CLASSID = "CLASS";
    public static final String PB_KEY_OBJECTID = "ID";
    public static final String PB_KEY_READONLY = "RO";

    private String m_Name;
    private int m_AccessLevel;
    private int m_ClassID;
    private int m_ObjectID;
    
    //If it's immutable, then we can't change it.
    private boolean m_Immutable;


    public PTAccessListEntry()
    {
        m_ClassID = 0;
        m_ObjectID = 0;
        m_AccessLevel = 0;
        m_Name = "";
        m_Immutable = false;
    }

    public PTAccessListEntry(int classID, int objectID, int accessLevel, String name, boolean immutable)
    {
        m_ClassID = classID;
        m_ObjectID = objectID;
        m_AccessLevel = accessLevel;
        m_Immutable = immutable;
        if(name == null)
            m_Name = "";
        else
            m_Name = name;
    }

    public void Serialize(IXPPropertyBag bag, boolean storing)
    {
        if(storing)
        {
            PXINT_SAVE(bag, PB_KEY_ACCESSLEVEL, m_AccessLevel);
            PXINT_SAVE(bag, PB_KEY_CLASSID, m_ClassID);
            PXINT_SAVE(bag, PB_KEY_OBJECTID, m_ObjectID);
            PXINT_SAVE(bag, PB_KEY_READONLY, m_Immutable ? 1 : 0);
        }
        else
        {
            if(m_Immutable)
            {
                // The check runs before any field is touched, so a load onto a read-only entry
                // throws and leaves every field as it was.
                ThrowException("Can't overwrite a readonly ACL entry!", -2147024891);
            }

            // The name is not among the stored keys, so a load resets it to empty.
            m_Name = "";
            // PXINT_LOAD returns 0 for a missing key; for example, a bag holding only ACCESS=7
            // yields level 7 with class and object ID 0.
            m_AccessLevel = PXINT_LOAD(bag, PB_KEY_ACCESSLEVEL, 0);
            m_ObjectID = PXINT_LOAD(bag, PB_KEY_OBJECTID, 0);
            m_ClassID = PXINT_LOAD(bag, PB_KEY_CLASSID, 0);

            //For backwards compatability, assume this is false
            //when the item is missing...
            m_Immutable = PXINT_LOAD(bag, PB_KEY_READONLY, 0) != 0;
        }
    }

    public String GetName()
    {try{
        // Each accessor's body is wrapped so that any exception is logged with the method name and
        // arguments and then rethrown as an XPException.
        synchronized(GetSynchronizeLock())
        {
            return m_Name;
        }}catch(Exception __exc) { String __e = Global.DescribeFuncForError(__exc,new Object[] { "PTAccessListEntry.GetName" } ); logger.Warn(__exc, __e); throw XPException.GetInstance(__e, __exc); }
    }

    public void SetName(String name)
    {try{
        synchronized(GetSynchronizeLock())
        {
            m_Name = name;
        }}catch(Exception __exc) { String __e = Global.DescribeFuncForError(__exc,new Object[] { "PTAccessListEntry.SetName", "name", name } ); logger.Warn(__exc, __e); throw XPException.GetInstance(__e, __exc); }
    }

    /**
     * No lock is taken here, and only the constructors and Serialize assign the class and object
     * IDs.
     */
    public int GetClassID()
    {try{
        return m_ClassID;
        }catch(Exception __exc) { String __e = Global.DescribeFuncForError(__exc,new Object[] { "PTAccessListEntry.GetClassID" } ); logger.Warn(__exc, __e); throw XPException.GetInstance(__e, __exc); }
    }

    public int GetObjectID()
    {try{
        return m_ObjectID;
        }catch(Exception __exc) { String __e = Global.DescribeFuncForError(__exc,new Object[] { "PTAccessListEntry.GetObjectID" } ); logger.Warn(__exc, __e); throw XPException.GetInstance(__e, __exc); }
    }

    public int GetAccessLevel()
    {try{
        synchronized(GetSynchronizeLock())
        {
            return m_AccessLevel;
        }}catch(Exception __exc) { String __e = Global.DescribeFuncForError(__exc,new Object[] { "PTAccessListEntry.GetAccessLevel" } ); logger.Warn(__exc, __e); throw XPException.GetInstance(__e, __exc); }
    }

    public void SetAccessLevel(int accessLevel)
    {try{
        synchronized(GetSynchronizeLock())
        {
            //A read-only entry may only be altered when it is the
            //special entry with class ID 2 and object ID 51.
            if ( (2 != m_ClassID || 51 != m_ObjectID) &&
                false != m_Immutable )
            {
                // The read-only test comes before level validation: an immutable entry with class
                // 2 and object 50 fails here even for a valid level, while class 2 with object 51
                // goes on to validation.
                ThrowException("Read only ACL entry", -2147024891);
            }

            // Only 1, 3, 7 and 15 are accepted; any other value, such as 5, throws before the
            // assignment, so the stored level and the dirty flag stay unchanged.
            switch(accessLevel)
            {
                case 1:
                case 3:
                case 7:
                case 15:
                    break;
                default:
                    ThrowException("Invalid access level.", -2147024809);
                    break;
            }
            m_AccessLevel = accessLevel;
            SetDirty(true);
        }}catch(Exception __exc) { String __e = Global.DescribeFuncForError(__exc,new Object[] { "PTAccessListEntry.SetAccessLevel", "accessLevel", new Integer(accessLevel) } ); logger.Warn(__exc, __e); throw XPException.GetInstance(__e, __exc); }
    }

    public boolean GetReadOnly()
    {try{
        if(m_Immutable)
            return true;
        else
            return false;
        }catch(Exception __exc) { String __e = Global.DescribeFuncForError(__exc,new Object[] { "PTAccessListEntry.GetReadOnly" } ); logger.Warn(__exc, __e); throw XPException.GetInstance(__e, __exc); }
    }

    public void SetReadOnly(boolean bReadOnly)
    {try{
        // No read-only check applies here, and the entry is marked dirty even if the value is
        // unchanged.
        m_Immutable = bReadOnly;
        SetDirty(true);
        }catch(Exception __exc) { String __e = Global.DescribeFuncForError(__exc,new Object[] { "SetReadOnly", "bReadOnly", new Boolean(bReadOnly) } ); logger.Warn(__exc, __e); throw XPException.GetInstance(__e, __exc); }
    }


    /**
     * The converted level skips both the 1/3/7/15 validation and the read-only check that
     * SetAccessLevel applies.
     */
    public void UpgradeObject(int iClassID)
    {
        //Convert an old-style ACL entry to a new style one.
        m_AccessLevel = PTUpgradeManager.Convert45SecurityTo50(m_AccessLevel, iClassID);
        this.SetDirty(true);
    }
}
