package com.lansadex.server;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPDateTime;

/**
 * Represents the element which can be migrated
 * 
 * File:         IPTMigrationElement.java
 */
public interface IPTMigrationElement
{
    /**
    *return dependencies (Array)
    * @return dependencies
   */
   public Object[][] GetDependencies();
    /**
    *check dependencies (Array of UUID)
    * @return UUID dependencies
   */
   public Object[][] CheckDependencies();
    /**
    *apply a dependency mapping
    * @param originalUUID   original UUID search in the migration element
    * @param newUUID   new UUID to replace with
   */
   public void ApplyDependencyMapping(String originalUUID, String newUUID);
    /**
    *get the class ID of the top-element
    * @return    The top-element class ID
   */
   public int GetClassID();
    /**
    *set the class ID of the top-element
    * @param nClassID    Class ID to set
   */
   public void SetClassID(int nClassID);
    /**
    *get the folder ID of the top-element
    * @return Folder ID
   */
   public int GetFolderID();
    /**
    *set the folder ID of the top-element
    * @param folderID    Folder ID to set
   */
   public void SetFolderID(int folderID);
   /**
    *get migration comment of the top-element
    * @return The migration comment
   */
   public String GetMigrationComment();
    /**
    *set the migration comment of the top-element
    * @param migrationComment migration comment to set
   */
   public void SetMigrationComment(String migrationComment);
    /**
    *activate the root element of this migration element
   */
   public void SetRootAsActiveElement();
    /**
    * begin an complex item (Map) in this migration element
    * @param elementName    Element name
    * @param isArrayItem    Element name flag, if true, just set the active element to 
    * this element/ if false, create the element, then set to active
   */
   public void BeginComplexElement(String elementName, boolean isArrayItem);
    /**
    * end current complex element of the current migration element
    * @param elementName    Element name of the element
   */
   public void EndComplexElement(String elementName);
    /**
    * read a simple property (of unknown type  property) from the migration elment
    * @param elementName Element name of the property
    * @return Contents of the simple property
   */
   public Object ReadSimpleElementAsObject(String elementName);
    /**
    * read a simple property (of Integer property) from the migration elment
    * @param elementName Element name of the property
    * @return Contents of the simple property
   */
   public int ReadSimpleElementAsInt(String elementName);
    /**
    * read a simple property (of String property) from the migration elment
    * @param elementName Element name of the property
    * @return Contents of the simple property
   */
   public String ReadSimpleElementAsString(String elementName);
    /**
    * read a simple property (of XPDateTime property) from the migration elment
    * @param elementName Element name of the property
    * @return Contents of the simple property
   */
   public XPDateTime ReadSimpleElementAsXPDateTime(String elementName);
    /**
    * read a simple property (of float property) from the migration elment
    * @param elementName Element name of the property
    * @return Contents of the simple property
   */
   public float ReadSimpleElementAsFloat(String elementName);
    /**
    * read a simple property (of Double property) from the migration elment
    * @param elementName Element name of the property
    * @return Contents of the simple property
   */
   public double ReadSimpleElementAsDouble(String elementName);
    /**
    * read a simple property (of IXPPropertyBag property) from the migration elment
    * @param elementName Element name of the property
    * @return Contents of the simple property
   */
   public IXPPropertyBag ReadSimpleElementAsIXPPropertyBag(String elementName);
    /**
    * write a simple property (of unknown type property) to the migration elment
    * @param elementName    Element name of the property
    * @param value    Contents of the simple property to write
   */
   public void WriteSimpleElement(String elementName, Object value);
    /**
    * write a simple property (of Integer property) to the migration elment
    * @param elementName    Element name of the property to write
    * @param value    Contents value to write
   */
   public void WriteSimpleElement(String elementName, int value);
    /**
    * write a simple property (of String property) to the migration elment
    * @param elementName    Element name of the property to write
    * @param value    Contents of the simple property to write
   */
   public void WriteSimpleElement(String elementName, String value);
    /**
    * write a simple property (of XPDateTime property) to the migration elment
    * @param elementName    Element name to read
    * @param value    Contents of the simple property to write
   */
   public void WriteSimpleElement(String elementName, XPDateTime value);
    /**
    * write a simple property (of  float property) to the migration elment
    * @param elementName    Element name of the property to write
    * @param value    Contents of the simple property to write
   */
   public void WriteSimpleElement(String elementName, float value);
    /**
    * write a simple property (of  double property) to the migration elment
    * @param elementName    Element name of the property to write
    * @param value    Contents of the simple property to write
   */
   public void WriteSimpleElement(String elementName, double value);
    /**
    * write a simple property (of IXPPropertyBag property) to the migration elment
    * @param elementName    Element name of the property to write
    * @param value    Contents of the simple property to write
   */
   public void WriteSimpleElement(String elementName, IXPPropertyBag value);
    /**
    * overwrite a simple property (of Integer property) to the migration elment
    * @param elementName    Element name of the property to write
    * @param value    Contents of the simple property to write
   */
   public void OverwriteSimpleElement(String elementName, int value);
    /**
    * overwrite a simple property (of String property) to the migration elment
    * @param elementName    Element name of the property to write
    * @param value    Contents of the simple property to write
   */
   public void OverwriteSimpleElement(String elementName, String value);
    /**
    * overwrite a simple property (of XPDateTime property) to the migration elment
    * @param elementName    Element name of the property to write
    * @param value    Contents of the simple property to write
   */
   public void OverwriteSimpleElement(String elementName, XPDateTime value);
    /**
    * overwrite a simple property (of  float property) to the migration elment
    * @param elementName    Element name of the property to write
    * @param value    Contents of the simple property to write
   */
   public void OverwriteSimpleElement(String elementName, float value);
    /**
    * overwrite a simple property (of  Double property) to the migration elment
    * @param elementName    Element name of the property to write
    * @param value    Contents of the simple property to write
   */
   public void OverwriteSimpleElement(String elementName, double value);
    /**
    * overwrite a simple property (of IXPPropertyBag property) to the migration elment
    * @param elementName    Element name of the property to write
    * @param value    Contents of the simple property to write
   */
   public void OverwriteSimpleElement(String elementName, IXPPropertyBag value);
    /**
    *remove element from the migration element
    * @param elementName    Element name to remove
   */
   public void RemoveElement(String elementName);
    /**
    * read a array property (of ObjectReferences property) from the migration element
    * @param elementName    Element name of the property to read
    * @return Contents of the property
   */
   public int[][] ReadArrayOfObjectReferences(String elementName);
    /**
    *write a array property (of ObjectReferences property) to the migration elment
    * @param elementName    Element name of the property to write
    * @param values    All the ObjectReferences of the property to write
   */
   public void WriteArrayOfObjectReferences(String elementName, int[][] values);
	 /**
    * read a array property (a list of Object)  from the migration elment
    * @param arrayName    array name of the property to read
    * @param properties    properties to read
    * @return Return array value, which are Object in a one dimention array
   */
   public Object[] ReadArrayAsObject1DArray(String arrayName, String[] properties);
    /**
    * read a array property (a list of Object)  from the migration elment
    * @param arrayName    array name of the property to read
    * @param properties    properties to read
    * @return Return array value, which are Object in a two dimentions array
   */
   public Object[][] ReadArrayAsObject2DArray(String arrayName, String[] properties);
	 /**
    *     write a array property (a list of Object) to the migration elment
    * @param arrayName    array name of the property to write
    * @param properties    properties to write
    * @param elementNames    element names to write
    * @param values    Contains all elements to write for the array
   */
   public void WriteArray(String arrayName, String properties, String[] elementNames, Object[] values);
    /**
    *write a array property (a list of Object) to the migration elment
    * @param arrayName    Array name of the property to write
    * @param properties    Properties to write
    * @param elementNames    element names to write
    * @param values    Contains all elements to write for the array
   */
   public void WriteArray(String arrayName, String properties, String[] elementNames, Object[][] values);
    /**
    *restory migration element from XML (obsolete)
    * @param strXML Input XPML
   */
   public void RestoreFromXML(String strXML);
    /**
    * serializes to XML
    * @return the migration element in XML format
   */
   public String SerializeToXML();
    /**
     * Returns true if the child of the supplied element 
     * exists.  If sub-elements are used, please supply
     * the full path to the element, separated by a /.
     * @param strElementName the name of the parent element
     *   containing the child element to be queried   
     * @return bool True if the child exists, false if nont
     */
     public boolean ChildElementExists( String strElementName ) ;
    /**
    *get migration UUID of the top-element
    * @return migration UUID
   */
   public String GetUUID();
    /**
    *set migration UUID of the top-element
    * @param uuid migration UUID
   */
   public void SetUUID(String uuid);
    /**
    * get object name of the top-element
    * @return name of the object
   */
   public String GetName();
    /**
    * get object description of the top-element
    * @return description of the object
   */
   public String GetDescription();
    /**
    *get folder path of top-element
    * @return path of the folder
    * the folder path is in format of slash separated hierarchy like: /folder1/folder1.1/folder1.1.1/
   */
   public String GetFolderPath();
	 /**
    * set migration config bag (data server related)
    * @param pbMigrationConfigBag the IXPPropertyBag object of the migration config 
   */
   public void SetMigrationConfigBagSettings(IXPPropertyBag pbMigrationConfigBag);

};
