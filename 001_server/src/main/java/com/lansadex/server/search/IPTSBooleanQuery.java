package com.lansadex.server.search;

import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.server.IPTFilter;

/**
 * Combines subqueries under the conjunction given to IPTSearchFactory.createBooleanQuery. The
 * numeric overloads take a QueryOperator for the relationship to enforce. The int, long and float
 * forms are separate overloads, so the literal's type picks the one that runs: 5 goes to the int
 * form, 5L to long, 5f to float.
 */
public interface IPTSBooleanQuery
    extends IPTSModifiableQuery
{
  /**
   * Add a subquery to this boolean query
   * @param Query any query type object
   */
  void addSubquery(IPTSQuery Query);

  /**
   * Add a filter to this boolean query
   * @param filter the filter to add
   */
  void addSubquery(IPTFilter filter);


  /**
  * Add a subquery to this boolean query
  * @param Field The field to search
  * @param TextValue The text to match
  * @param ParseMode The mode to use for parsing the search text
  */
  void addSubquery(IPTSField Field, String TextValue, PTSTextQueryParseMode ParseMode);

  /**
   * Add a subquery to this boolean query
   * @param Field A numeric field (type INT or FLOAT)
   * @param QueryOperator The relationship to enforce
   * @param Value The numeric value to compare values of Field
   */
   void addSubquery(IPTSField Field, int QueryOperator, int Value);


   /**
    * Add a subquery to this boolean query
    * @param Field A numeric field (type INT or FLOAT)
    * @param QueryOperator The relationship to enforce
    * @param Value The numeric value to compare values of Field
    */
    void addSubquery(IPTSField Field, int QueryOperator, long Value);

    /**
     * Add a subquery to this boolean query
     * @param Field A numeric field (type INT or FLOAT)
     * @param QueryOperator The relationship to enforce
     * @param Value The numeric value to compare values of Field
     */
     void addSubquery(IPTSField Field, int QueryOperator, float Value);

  /**
   * Add a subquery to this boolean query
   * @param Field A boolean field to search
   * @param Value The boolean value to match
   */
  void addSubquery(IPTSField Field, boolean Value);

  /**
   * Add a subquery to this boolean query
   * @param field A datetime field
   * @param QueryOperator The relationship to enforce
   * @param value The XPDateTime value to compare values of Field
   */
  void addSubquery(IPTSField field, int QueryOperator, XPDateTime value);

}
