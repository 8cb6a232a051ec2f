package com.lansadex.server.search;

/**
 * Each adjustment below applies only when the query uses a searchable field.
 */
public interface IPTSModifiableQuery extends IPTSQuery {

  /**
   * If this query uses an IPTSField.Searchable field, indicate that query parsing results may be adjusted
   * using spell correction
   *
   */
   void useSpellCorrection ();

   /**
    * If this query uses an IPTSField.Searchable field, indicate that query parsing results may be adjusted
    * using the thesaurus
    *
    */
   void useThesaurus();

   /** If this query uses an IPTSField.Searchable field, indicate that query parsing results may be adjusted
   * using best bets
   * @param ClassName bestbets to search for
   */
   void useBestBets(String ClassName);
}
