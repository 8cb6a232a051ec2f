/*
 * Fixed set of field type constants; the private constructor allows only these five instances, so
 * compare them by identity.
 */
package com.lansadex.server.search;

public class PTSFieldType {

    private PTSFieldType() {}

  public static final PTSFieldType STRING = new PTSFieldType();
  public static final PTSFieldType INT = new PTSFieldType();
  public static final PTSFieldType FLOAT = new PTSFieldType ();
  public static final PTSFieldType BOOLEAN = new PTSFieldType ();
  public static final PTSFieldType DATETIME = new PTSFieldType ();

}
