package com.lansadex.server.search;

/**
 * Describes an index field. Only retrievable fields can be read back through the IPTSResult
 * getFieldAs methods; searchable decides whether fulltext search covers it.
 */
public interface IPTSField
{
   /**
    * Returns the name of the field
    * @return The name
    */
  String getName();

  /**
   * Returns true if fulltext search will be expected on decodable content of this field 
   * @return True if the field will be searched
   */
  boolean isSearchable();

  /**
   * Returns true if this field will be indexed in a way  that allows retrieval of values
   * @return True is the field's values are retrievable from the data source (i.e. via getFieldAs<Type> on an IPTSResult object
   */
  boolean isRetrievable();

  /**
   * Returns the type of the field
   * @return The type
   */
  PTSFieldType getType();
}
