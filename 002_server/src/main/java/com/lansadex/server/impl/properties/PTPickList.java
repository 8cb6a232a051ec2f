/*
 * Serves a property's pick list both as an editable list of managed items and as a navigable tree
 * whose levels come from database columns. A single PickTreeNodeInfo holds the cursor. MoveTo,
 * MoveToParent and MoveToRoot change its level and semicolon-joined path and drop its cached
 * children, and Children loads them lazily through CacheChildren before slicing out a page of
 * rows. SetItems and RemoveAll write managed items and reject any pick table type other than 1.
 * Tree reads choose between the managed-item query (type 1) and a query built from the configured
 * table and columns (types 2 and 3). Public methods log failures and rethrow them wrapped in
 * XPException.
 */
package com.lansadex.server.impl.properties;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringTokenizer;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTPickListEditor;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.treeiterator.IPTTreeIterator;

public class PTPickList
  extends PTBase
  implements IPTPickListEditor, IPTTreeIterator
{
  private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Property, PTPickList.class);
  /**
   * Filled with a keyword ({0}) and a column name ({1}) to make one equality test per path segment
   * in CacheChildren.
   */
  private static final String SQL_WHERE_PICK_TREE_COLUMNS = "{0} {1}=?";
  /**
   * Separator between segment values in a node path; the methods below use the same ";" literal
   * directly.
   */
  private static final String PICKTREE_PATH_DELIMITER = ";";
  private static final int PICKDATA_COL_INDEX = 0;
  private static final String PICKTREE_ROOT_IDENTIFIER = "";
  private static final String PICKTREE_ROOT_NAME = "";
  private InternalSession m_internalSession;
  private int m_propertyID;
  private int m_pickTableType;
  private String m_pickTableName;
  /**
   * Two rows indexed by tree level: row 0 holds the column read at each level and row 1 the column
   * that level sorts by; the constructor takes the tree depth from row 0.
   */
  private Object[][] m_pickTableColumns;
  /**
   * Number of levels in the tree; a node at this level is a leaf, and CacheChildren loads nothing
   * for it.
   */
  private int m_maxLevel;
  /**
   * Only stored by SetStyle and returned by GetStyle; nothing else here reads it.
   */
  private int m_style;
  /**
   * The one cursor over the tree, shared by every navigation and read method; it is mutated in
   * place, never replaced.
   */
  private PickTreeNodeInfo m_currentNode;
  
  public PTPickList(InternalSession internalSession, int propertyID, String pickTableName, Object[][] pickTableColumns, int pickTableType)
  {
    this.m_internalSession = internalSession;
    this.m_propertyID = propertyID;
    this.m_pickTableName = pickTableName;
    this.m_pickTableColumns = pickTableColumns;
    this.m_pickTableType = pickTableType;
    // Both column rows must be present, because CacheChildren reads the pick and sort column names
    // for the same level.
    OpenCode.Assert(2 == pickTableColumns.length);
    this.m_maxLevel = pickTableColumns[0].length;
    this.m_currentNode = new PickTreeNodeInfo();
  }
  
  /**
   * Deletes every managed item for this property with one command; Execute is called without a
   * transaction context, unlike the per-item writes in SetItems.
   */
  public void RemoveAll()
  {
    try
    {
      if (1 != this.m_pickTableType) {
        throw ThrowException("Error in PTPickList::RemoveAll.  Property does not have a managed picklist. Property pick table type (" + this.m_pickTableType + ")", -2147467259);
      }
      IOKDBCommand spCommand = this.m_internalSession.CreateCommand(PropertyPkgSQL.GetQuery("DELETE_ALL_MANAGED_PICKLIST_ITEMS"));
      spCommand.SetInt(0, this.m_propertyID);
      spCommand.Execute();
    }
    catch (Exception exc)
    {
      String description = Global.DescribeFuncForError(exc, new Object[] { "PTPickList.RemoveAll" });
      logger.Warn(exc, description);
      
      throw XPException.GetInstance(description, exc);
    }
  }
  
  /**
   * Expects three parallel rows indexed by item: row 0 is the action (0 add, 1 remove), row 1 the
   * data value, and row 2 the sort value, which is read only for adds. For example
   * {{0,1},{"Red","Blue"},{10,null}} inserts Red with sort 10 and deletes Blue.
   */
  public void SetItems(Object[][] items)
  {
    try
    {
      if (1 != this.m_pickTableType) {
        throw ThrowException("Error in PTPickList::SetItems.  Property does not have a managed picklist. Property pick table type (" + this.m_pickTableType + ")", -2147467259);
      }
      OpenCode.Assert(items instanceof Object[][]);
      Object[][] itemsArray = (Object[][])items;
      OpenCode.Assert(3 == itemsArray.length);
      
      IOKDBTransaction transContext = null;
      try
      {
        // All item changes share one transaction, so the batch commits or rolls back as a whole.
        transContext = this.m_internalSession.BeginTrans();
        for (int i = 0; i < itemsArray[0].length; i++)
        {
          int editAction = XPConvert.ToInteger(itemsArray[0][i]);
          String dataValue = (String)itemsArray[1][i];
          switch (editAction)
          {
          case 0: 
            int sortDataValue = XPConvert.ToInteger(itemsArray[2][i]);
            InternalAddItem(dataValue, sortDataValue, transContext);
            break;
          case 1: 
            InternalRemoveItem(dataValue, transContext);
            break;
          default: 
            // Unknown actions are logged and skipped; the rest of the batch still runs.
            logger.Warn("In PTPickList::SetItems.  Invalid PT_EDIT_PICKLIST_ACTIONS (" + editAction + ")");
          }
        }
      }
      catch (Throwable e)
      {
        // Any failure, including an Error, rolls back the items already written before it is
        // rethrown and then wrapped again by the outer catch.
        this.m_internalSession.RollbackTrans(transContext);
        
        throw XPException.GetInstance(e);
      }
      // Commit is reached only when every item was processed without throwing.
      this.m_internalSession.CommitTrans(transContext);
    }
    catch (Exception exc)
    {
      String description = Global.DescribeFuncForError(exc, new Object[] { "PTPickList.SetItems", "items", items });
      logger.Warn(exc, description);
      
      throw XPException.GetInstance(description, exc);
    }
  }
  
  /**
   * Returns a page of the current node's children as nine rows indexed by child. Row 0 holds the
   * identifier, row 1 the node type, row 2 the name, and row 4 the child count, which is always
   * -1; the other rows stay null. Children are loaded first if needed, and null is returned when
   * there are none.
   */
  public Object[][] Children(int startIndex, int count)
  {
    try
    {
      CacheChildren();
      if (null == this.m_currentNode.children) {
        return (Object[][])null;
      }
      int numChildren = this.m_currentNode.children[0].length;
      if ((startIndex < 0) || (numChildren <= startIndex)) {
        throw ThrowException(Global.ReplaceTokens("Error in PTPickList::Children, start index value ({0}) is < 0 or >= number of children ({1})", startIndex, numChildren), -2147024809);
      }
      // A count of -1 means all children from startIndex onward; 0 or any value below -1 is
      // rejected.
      if ((count < -1) || (0 == count)) {
        throw ThrowException(Global.ReplaceTokens("Error in PTPickList::Children: Invalid count value ({0}). Count value must be -1 or greater than 0.", count), -2147024809);
      }
      int endIndex;
      // Clamps the page to the end: with 5 children, startIndex 3 and count 4, 3+4 exceeds 5, so
      // count becomes 2 and endIndex becomes 4.
      if ((-1 == count) || (numChildren < startIndex + count))
      {
        count = numChildren - startIndex;
        endIndex = numChildren - 1;
      }
      else
      {
        endIndex = startIndex + count - 1;
      }
      OpenCode.Assert(0 < count);
      OpenCode.Assert((0 <= endIndex) && (endIndex < numChildren));
      Object[][] childrenSubset = new Object[9][count];
      int childrenSubsetIndex = 0;
      for (int childrenIndex = startIndex; childrenIndex <= endIndex; childrenIndex++)
      {
        String nodeName = (String)this.m_currentNode.children[0][childrenIndex];
        String identifier;
        // Root children are identified by their name alone and deeper ones by the current path
        // plus the name, so child X of A;B becomes A;B;X, a form MoveTo accepts back.
        if (0 == this.m_currentNode.currentLevel)
        {
          identifier = nodeName;
        }
        else
        {
          String childPath = this.m_currentNode.location + ";" + nodeName;
          identifier = childPath;
        }
        int nodeType;
        // Children of a node one level above the deepest are leaves (type 1); all others are
        // containers (type 2).
        if (this.m_currentNode.currentLevel < this.m_maxLevel - 1) {
          nodeType = 2;
        } else {
          nodeType = 1;
        }
        childrenSubset[2][childrenSubsetIndex] = nodeName;
        childrenSubset[0][childrenSubsetIndex] = identifier;
        childrenSubset[1][childrenSubsetIndex] = new Integer(nodeType);
        // The child count is reported as unknown because grandchildren are not loaded here.
        childrenSubset[4][(childrenSubsetIndex++)] = new Integer(-1);
      }
      return childrenSubset;
    }
    catch (Exception exc)
    {
      String description = Global.DescribeFuncForError(exc, new Object[] { "PTPickList.Children", "startIndex", new Integer(startIndex), "count", new Integer(count) });
      logger.Warn(exc, description);
      
      throw XPException.GetInstance(description, exc);
    }
  }
  
  /**
   * Loads the current node's children once per node into m_currentNode.children as a column-wise
   * result set. It leaves the field null for leaves (level equal to m_maxLevel) and for empty
   * results, and rethrows any failure with the node's location in the message.
   */
  private void CacheChildren()
  {
    if (null != this.m_currentNode.children) {
      return;
    }
    if (this.m_maxLevel == this.m_currentNode.currentLevel) {
      return;
    }
    try
    {
      IOKDBCursor spCursor;
      switch (this.m_pickTableType)
      {
      // Managed lists are queried by property ID only, so the current path plays no part in them.
      case 1: 
        spCursor = this.m_internalSession.CreateCursor(PropertyPkgSQL.GetQuery("QUERY_MANAGED_PICKLIST_DATA"));
        spCursor.SetInt(0, this.m_propertyID);
        break;
      case 2: 
      case 3: 
        XPStringBuilder sbSQLWhere = new XPStringBuilder();
        XPArrayList columns = null;
        // Below the root, each path segment filters its own level's column: at level 2 with path
        // A;B the clause tests the columns of levels 0 and 1, bound to A and B.
        if (0 < this.m_currentNode.currentLevel)
        {
          columns = ParsePathToArray(this.m_currentNode.location);
          String columnName = (String)this.m_pickTableColumns[0][0];
          sbSQLWhere.Append(Global.ReplaceTokens("{0} {1}=?", new Object[] { "WHERE", columnName }));
          for (int i = 1; i < columns.GetSize(); i++)
          {
            columnName = (String)this.m_pickTableColumns[0][i];
            sbSQLWhere.Append(Global.ReplaceTokens("{0} {1}=?", new Object[] { " AND", columnName }));
          }
        }
        // Children come from the column of the current level (column 2 in that example) and are
        // sorted by the matching row-1 column.
        String pickColumn = (String)this.m_pickTableColumns[0][this.m_currentNode.currentLevel];
        String sortColumn = (String)this.m_pickTableColumns[1][this.m_currentNode.currentLevel];
        
        // sortColumn appears twice because the query template takes it at two positions.
        Object[] formatArgs = { pickColumn, sortColumn, this.m_pickTableName, sbSQLWhere.ToString(), sortColumn };
        String strSQL = Global.ReplaceTokens(PropertyPkgSQL.GetQuery("QUERY_PICKTREE_DATA"), formatArgs);
        spCursor = this.m_internalSession.CreateCursor(strSQL);
        // Binds values in the same order the columns were added to the WHERE clause.
        if (null != columns) {
          for (int i = 0; i < columns.GetSize(); i++)
          {
            String selectedColumn = (String)columns.GetElement(i);
            spCursor.SetString(i, selectedColumn);
          }
        }
        break;
      default: 
        throw ThrowException("Error in PTPickList::CacheChildren.  Invalid pick table type: " + this.m_pickTableType, -2147467259);
      }
      IOKDBResultSet results = spCursor.Open(-1);
      // Empty results leave children null, so callers see no children rather than an empty array.
      if (!results.IsEmpty()) {
        this.m_currentNode.children = Global.InvertToPortalResultSet(results);
      }
    }
    catch (Exception e)
    {
      throw ThrowException("Error in PTPickList::CacheChildren.  Could not retrieve children of node " + this.m_currentNode.location + ". " + e.getMessage(), -2147467259);
    }
  }
  
  /**
   * Splits a path on ';' into its segment values, in order from the root down to the node.
   */
  private XPArrayList ParsePathToArray(String nodePath)
  {
    XPArrayList columns = new XPArrayList();
    XPStringTokenizer tokenizer = new XPStringTokenizer(nodePath, ";");
    while (tokenizer.HasMoreTokens()) {
      columns.Add(tokenizer.GetNextToken());
    }
    return columns;
  }
  
  /**
   * Describes the current node in the same nine-row layout as Children, with a single column. The
   * root has an empty identifier and name; elsewhere the name is the last segment of the path.
   * Child count is -1 until children are loaded, and 0 at the deepest level, which is typed as a
   * leaf.
   */
  public Object[][] CurrentLocInfo()
  {
    try
    {
      Object[][] childrenInfo = new Object[9][1];
      
      String nodeName;
      String identifier;
      if (0 == this.m_currentNode.currentLevel)
      {
        identifier = "";
        nodeName = "";
      }
      else
      {
        identifier = this.m_currentNode.location;
        
        XPArrayList columns = ParsePathToArray(this.m_currentNode.location);
        nodeName = (String)columns.GetElement(columns.GetSize() - 1);
      }
      int childCount;
      int nodeType;
      if (this.m_currentNode.currentLevel < this.m_maxLevel)
      {
        nodeType = 2;
        if (null == this.m_currentNode.children)
        {
          childCount = -1;
        }
        else
        {
          childCount = this.m_currentNode.children[0].length;
        }
      }
      else
      {
        nodeType = 1;
        childCount = 0;
      }
      childrenInfo[2][0] = nodeName;
      childrenInfo[0][0] = identifier;
      childrenInfo[1][0] = new Integer(nodeType);
      childrenInfo[4][0] = new Integer(childCount);
      
      return childrenInfo;
    }
    catch (Exception exc)
    {
      String description = Global.DescribeFuncForError(exc, new Object[] { "PTPickList.CurrentLocInfo" });
      logger.Warn(exc, description);
      
      throw XPException.GetInstance(description, exc);
    }
  }
  
  public boolean GetAtRoot()
  {
    try
    {
      return 0 == this.m_currentNode.currentLevel;
    }
    catch (Exception exc)
    {
      String description = Global.DescribeFuncForError(exc, new Object[] { "PTPickList.GetAtRoot" });
      logger.Warn(exc, description);
      
      throw XPException.GetInstance(description, exc);
    }
  }
  
  /**
   * Does not load children, so it returns -1 until Children has run for this node, and also after
   * a load that found nothing.
   */
  public int GetChildCount()
  {
    try
    {
      if (null == this.m_currentNode.children) {
        return -1;
      }
      return this.m_currentNode.children[0].length;
    }
    catch (Exception exc)
    {
      String description = Global.DescribeFuncForError(exc, new Object[] { "PTPickList.GetChildCount" });
      logger.Warn(exc, description);
      
      throw XPException.GetInstance(description, exc);
    }
  }
  
  public String GetLocation()
  {
    try
    {
      return this.m_currentNode.location;
    }
    catch (Exception exc)
    {
      String description = Global.DescribeFuncForError(exc, new Object[] { "PTPickList.GetLocation" });
      logger.Warn(exc, description);
      
      throw XPException.GetInstance(description, exc);
    }
  }
  
  public int GetStyle()
  {
    try
    {
      return this.m_style;
    }
    catch (Exception exc)
    {
      String description = Global.DescribeFuncForError(exc, new Object[] { "PTPickList.GetStyle" });
      logger.Warn(exc, description);
      
      throw XPException.GetInstance(description, exc);
    }
  }
  
  /**
   * The argument is ignored; the cursor already starts at the root when the object is constructed.
   */
  public void InitializeIterator(Object initArg) {}
  
  /**
   * A null or empty location goes to the root. Otherwise the level becomes the number of segments,
   * so A;B is level 2, and a path deeper than m_maxLevel is rejected. Cached children are dropped
   * so that the next read reloads them for the new path.
   */
  public void MoveTo(String location)
  {
    try
    {
      if ((null == location) || (location.equals("")))
      {
        MoveToRoot();
      }
      else
      {
        XPArrayList columns = ParsePathToArray(location);
        
        int newLevel = columns.GetSize();
        if (this.m_maxLevel < newLevel) {
          throw ThrowException("Error in PTPickList::MoveTo. Invalid location (" + location + ") exceeds max level of tree: " + this.m_maxLevel, -2147024809);
        }
        this.m_currentNode.currentLevel = newLevel;
        this.m_currentNode.location = location;
        this.m_currentNode.children = ((Object[][])null);
      }
    }
    catch (Exception exc)
    {
      String description = Global.DescribeFuncForError(exc, new Object[] { "PTPickList.MoveTo", "location", location });
      logger.Warn(exc, description);
      
      throw XPException.GetInstance(description, exc);
    }
  }
  
  /**
   * Drops the last segment: level 3 at A;B;C becomes level 2 at A;B, and a single segment A
   * becomes the root with an empty path. Cached children belong to the old node and are cleared.
   * Throws when already at the root.
   */
  public void MoveToParent()
  {
    try
    {
      if (0 == this.m_currentNode.currentLevel) {
        throw ThrowException("Error in PTPickList::MoveToParent: Already at root", -2147024809);
      }
      this.m_currentNode.currentLevel -= 1;
      int lastDelimiterIndex = XPStringUtility.LastIndexOf(this.m_currentNode.location, ";");
      if (-1 == lastDelimiterIndex) {
        this.m_currentNode.location = "";
      } else {
        this.m_currentNode.location = XPStringUtility.Substring(this.m_currentNode.location, 0, lastDelimiterIndex);
      }
      this.m_currentNode.children = ((Object[][])null);
    }
    catch (Exception exc)
    {
      String description = Global.DescribeFuncForError(exc, new Object[] { "PTPickList.MoveToParent" });
      logger.Warn(exc, description);
      
      throw XPException.GetInstance(description, exc);
    }
  }
  
  public void MoveToRoot()
  {
    try
    {
      this.m_currentNode.currentLevel = 0;
      this.m_currentNode.location = "";
      this.m_currentNode.children = ((Object[][])null);
    }
    catch (Exception exc)
    {
      String description = Global.DescribeFuncForError(exc, new Object[] { "PTPickList.MoveToRoot" });
      logger.Warn(exc, description);
      
      throw XPException.GetInstance(description, exc);
    }
  }
  
  public void SetStyle(int style)
  {
    try
    {
      this.m_style = style;
    }
    catch (Exception exc)
    {
      String description = Global.DescribeFuncForError(exc, new Object[] { "PTPickList.SetStyle", "style", new Integer(style) });
      logger.Warn(exc, description);
      
      throw XPException.GetInstance(description, exc);
    }
  }
  
  /**
   * Inserts one managed item with its sort value inside the caller's transaction; commit and
   * rollback are left to SetItems.
   */
  private void InternalAddItem(String dataValue, int sortDataValue, IOKDBTransaction transContext)
  {
    IOKDBCommand spCommand = this.m_internalSession.CreateCommand(PropertyPkgSQL.GetQuery("INSERT_MANAGED_PICKLIST_ITEM"));
    spCommand.SetInt(0, this.m_propertyID);
    spCommand.SetString(1, dataValue);
    spCommand.SetInt(2, sortDataValue);
    spCommand.Execute(transContext);
  }
  
  /**
   * Deletes the managed item matching this property and data value within the caller's
   * transaction.
   */
  private void InternalRemoveItem(String dataValue, IOKDBTransaction transContext)
  {
    IOKDBCommand spCommand = this.m_internalSession.CreateCommand(PropertyPkgSQL.GetQuery("DELETE_MANAGED_PICKLIST_ITEM"));
    spCommand.SetInt(0, this.m_propertyID);
    spCommand.SetString(1, dataValue);
    spCommand.Execute(transContext);
  }
  
  /**
   * Cursor state: level 0 with an empty path is the root, and null children means either not yet
   * loaded or nothing found.
   */
  private static class PickTreeNodeInfo
  {
    public int currentLevel = 0;
    public String location = "";
    public Object[][] children = ((Object[][])null);
    
    public PickTreeNodeInfo() {}
  }
}
