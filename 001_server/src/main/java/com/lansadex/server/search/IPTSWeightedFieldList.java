package com.lansadex.server.search;

/**
 * getFieldAt and getWeightAt share a 0-based index below getSize. Weights are relative, so weights
 * 2 and 1 give the first field twice the weight.
 */
public interface IPTSWeightedFieldList {

   /**
   * Adds a field to the list
   * @param Field The field to add
   * @param Weight The relative weight of the field
   */
  void addField(IPTSField Field, float Weight);

  /**
    * Returns the number of fields in the list
    * @return The number of fields
    */
   int getSize();

   /**
    * Returns the field at a given position
    * @param Index The ordinal position (0-based)
    * @return The field
    */
   IPTSField getFieldAt(int Index);

   /**
    * Returns the weight for the field at a given position
    * @param Index The ordinal position (0-based)
    * @return The weight of the field
    */
    float getWeightAt(int Index);
}
