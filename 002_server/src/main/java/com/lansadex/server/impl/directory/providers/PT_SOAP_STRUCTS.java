/*
 * Supplies the ordered field-name lists for five struct shapes, each paired with static index
 * constants so callers can address a field by position. One shared instance is created lazily and
 * builds the arrays once. Each array is filled in exactly the order its index constants give, and
 * each _COLUMNS constant equals that array's length.
 */
package com.lansadex.server.impl.directory.providers;

public class PT_SOAP_STRUCTS 
{

    private static PT_SOAP_STRUCTS m_Instance = null; // singleton instance of this class

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static PT_SOAP_STRUCTS  GetInstance()
    {
        if( null == m_Instance )
            m_Instance = new PT_SOAP_STRUCTS();
        return m_Instance;
    }

    private PT_SOAP_STRUCTS()
    {
        // Array order is the contract with the index constants: position 0 must hold "domain"
        // (ACLENTRY_DOMAIN) and position 1 "name" (ACLENTRY_NAME).
        m_vtACLEntry = new String[] { c_bstrtDomain, c_bstrtName };

        m_vtChildContainer = new String[] { c_bstrtLocation, c_bstrtDisplayName };

        // m_vtChildDocument[PT_SOAP_WSDL_STRUCT_CHILDDOCUMENT_TYPEID] is m_vtChildDocument[3],
        // which is "typeID"; reordering this array would shift every index below.
        m_vtChildDocument = new String[] { c_bstrtLocation, c_bstrtDisplayName, c_bstrtTypeNamespace, c_bstrtTypeID };

        m_vtNamedValue =  new String[] { c_bstrtName, c_bstrtValue };

        m_vtXUIPage = new String[] { c_bstrtTitle, c_bstrtInstructions, c_bstrtImageURI, c_bstrtHelpURI };
    }

    // variant vectors specifying the types of complex structs
    public String[] m_vtACLEntry;
    /**
     * Public and non-final, so every caller of GetInstance sees the same array objects.
     */
    public String[] m_vtChildContainer;
    public String[] m_vtChildDocument;
    public String[] m_vtNamedValue;
    public String[] m_vtXUIPage;

    public static final String c_bstrtDomain      = "domain";
    public static final String c_bstrtName  = "name";
    public static final String c_bstrtLocation    = "location";
    public static final String c_bstrtDisplayName = "displayName";
    public static final String c_bstrtTypeNamespace = "typeNameSpace";
    public static final String c_bstrtTypeID  = "typeID";


    public static final String c_bstrtValue       = "value";
    public static final String c_bstrtTitle       = "title";
    public static final String c_bstrtInstructions = "instructions";
    public static final String c_bstrtImageURI    = "imageURI";
    public static final String c_bstrtHelpURI     = "helpURI";

    public static final int  PT_SOAP_WSDL_STRUCT_ACLENTRY_DOMAIN = 0;
    public static final int  PT_SOAP_WSDL_STRUCT_ACLENTRY_NAME    = 1;
    /**
     * Each _COLUMNS value is the length of its array (2, 2, 4, 2, 4), so it can bound a loop over
     * the fields.
     */
    public static final int  PT_SOAP_WSDL_STRUCT_ACLENTRY_COLUMNS = 2;

    public static final int  PT_SOAP_WSDL_STRUCT_CHILDCONTAINER_LOCATION      = 0;
    public static final int  PT_SOAP_WSDL_STRUCT_CHILDCONTAINER_DISPLAYNAME   = 1;
    public static final int  PT_SOAP_WSDL_STRUCT_CHILDCONTAINER_COLUMNS       = 2;

    public static final int  PT_SOAP_WSDL_STRUCT_CHILDDOCUMENT_LOCATION        = 0;
    public static final int  PT_SOAP_WSDL_STRUCT_CHILDDOCUMENT_DISPLAYNAME     = 1;
    public static final int  PT_SOAP_WSDL_STRUCT_CHILDDOCUMENT_TYPENAMESPACE   = 2;
    public static final int  PT_SOAP_WSDL_STRUCT_CHILDDOCUMENT_TYPEID          = 3;
    public static final int  PT_SOAP_WSDL_STRUCT_CHILDDOCUMENT_COLUMNS         = 4;

    /**
     * Only NamedValue and XUIPage have a struct-name constant; the other three shapes have index
     * constants only.
     */
    public static final String PT_SOAP_WSDL_STRUCT_NAMEDVALUE               = "NamedValue";
    public static final int PT_SOAP_WSDL_STRUCT_NAMEDVALUE_NAME           = 0;
    public static final int PT_SOAP_WSDL_STRUCT_NAMEDVALUE_VALUE          = 1;
    public static final int PT_SOAP_WSDL_STRUCT_NAMEDVALUE_COLUMNS        = 2;

    public static final String PT_SOAP_WSDL_STRUCT_XUIPAGE               = "XUIPage";
    public static final int PT_SOAP_WSDL_STRUCT_XUIPAGE_TITLE          = 0;
    public static final int PT_SOAP_WSDL_STRUCT_XUIPAGE_INSTRUCTIONS   = 1;
    public static final int PT_SOAP_WSDL_STRUCT_XUIPAGE_IMAGEURI       = 2;
    public static final int PT_SOAP_WSDL_STRUCT_XUIPAGE_HELPURI        = 3;
    public static final int PT_SOAP_WSDL_STRUCT_XUIPAGE_COLUMNS        = 4;
}
