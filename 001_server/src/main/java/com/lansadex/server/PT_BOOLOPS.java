package com.lansadex.server;

/** 
 Constant container class that describes allowed values for use in PTFilterBaseGroup and derivatives and PTCategoryExpression and derivatives.
 <p/>See PTFilterBaseGroup, PTFilterMatchGroup, PTFilterRestrictGroup, PTExpressionGroup
 */
 
public final class PT_BOOLOPS
{
    /** Standard boolean AND operator. 
     */
    public final static int PT_BOOLOP_AND = 1;
    /** Standard boolean OR operator, used in some filters and saved searches.
     */
    public final static int PT_BOOLOP_OR = 2;
}
