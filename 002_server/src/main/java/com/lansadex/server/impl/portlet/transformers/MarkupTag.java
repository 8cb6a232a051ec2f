/*
 * Groups a tag's attribute strings with two integer codes, supplied through the constructor and
 * exposed as public fields.
 */
package com.lansadex.server.impl.portlet.transformers;

class MarkupTag
{
  public String[] pAttributes;
  public int lType;
  public int lTagType;

  public MarkupTag(String[] attributes, int type, int tagType)
  {
    this.pAttributes = attributes;
    this.lType = type;
    this.lTagType = tagType;
  }
}
