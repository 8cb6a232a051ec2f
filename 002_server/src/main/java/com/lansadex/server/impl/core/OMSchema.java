/*
 * Builds the schema description of one managed class in three steps: OMCLASS_BEGIN records the
 * class id and its table, view and security table names and registers property 1 as OBJECTID, then
 * the OM_SCHEMAPROP_* calls add more properties, and OMCLASS_END copies them into m_SchemaProps.
 * Each property is kept twice, in insertion order in m_propsList and by property id in
 * m_propsTable. This lets GetPropInfo find a property by id while m_SchemaProps keeps declaration
 * order.
 */
package com.lansadex.server.impl.core;

import com.lansadex.openfoundation.util.IXPList;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPHashtable;

/**
 * OMSchema describes a managed class: its database table, view and
 * security table, and the properties it holds (m_SchemaProps, each an OMPropInfo).
 */
public class OMSchema {

    public int             m_ManagedClassID ;     // ID

    public String        	   m_DBTable;
    public String        	   m_DBView;
    public String        	   m_DBSecurity;
    /**
     * Stays null until OMCLASS_END runs; properties added after that call reach the list and the
     * table but not this array.
     */
    public OMPropInfo          m_SchemaProps[];

    public IXPList m_propsList = new XPArrayList();
    public XPHashtable m_propsTable = new XPHashtable();


    public int GetManagedClassID() {
        return this.m_ManagedClassID;
    }

    public String GetDBTableName() {
        return this.m_DBTable;
    }

    public String GetDBViewName() {
        return this.m_DBView;
    }

    public String GetDBSecurityName() {
        return this.m_DBSecurity;
    }


    public OMPropInfo GetPropInfo(int id) {
        return (OMPropInfo) this.m_propsTable.GetElement(new Integer(id));
    }


    public void OMCLASS_BEGIN(int user, String dbtable, String dbview, String security)
    {

        m_ManagedClassID = user;
        m_DBSecurity  =  security;
        m_DBTable  = dbtable;
        m_DBView  =  dbview;

        this.OM_SCHEMAPROP_LONG(1, "OBJECTID");
    }

    public void OMCLASS_END() {

        this.m_SchemaProps = new OMPropInfo[this.m_propsList.GetSize()];
        this.m_propsList.ToArray(this.m_SchemaProps);
    }

    private void AddRow(OMPropInfo row) {
        this.m_propsList.Add(row);
        this.m_propsTable.PutElement(new Integer(row.nPropID), row);
    }

    public void OM_SCHEMAPROP_LONG(int id, String name) {
        // A long property is stored with Global.INTEGER_CLASS as its type and a size of 4.
        AddRow(new OMPropInfo(name, id, Global.INTEGER_CLASS, 4));
    }

    public void OM_SCHEMAPROP_STRING(int id, String name) {
        // Without an explicit size, a string property gets a size of 255.
        AddRow(new OMPropInfo(name, id, String.class, 255));
    }


    public void OM_SCHEMAPROP_STRING(int id, String name, int size) {
        AddRow(new OMPropInfo(name, id, String.class, size));
    }

    public void OM_SCHEMAPROP_DATE(int id, String name) {
        AddRow(new OMPropInfo(name, id, XPDateTime.class, 32));
    }

    public void OM_SCHEMAPROP_ARRAY_STRING(int id, String name, int size) {
        AddRow(new OMPropInfo(name, id, String[].class, size));
    }
}
