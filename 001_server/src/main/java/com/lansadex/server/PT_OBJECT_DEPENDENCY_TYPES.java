/*
 * Dependency flags for objects. Each value is a distinct single bit from 1 to 64, so flags combine
 * with bitwise OR and are tested with AND; for example, 1|4 gives 5.
 */
package com.lansadex.server;

public final class PT_OBJECT_DEPENDENCY_TYPES 
{
    public static final int PT_OBJECT_DEPENDENCY_BY_UUID   		=1;
    public static final int PT_OBJECT_DEPENDENCY_INFOLDER  		=2;

    public static final int PT_OBJECT_DEPENDENCY_OPTIONAL      	=4;
    public static final int PT_OBJECT_DEPENDENCY_ACL      		=8;
    public static final int PT_OBJECT_DEPENDENCY_EOD      		=16;
    public static final int PT_OBJECT_DEPENDENCY_ALWAYS_EXPORT	=32;
    public static final int PT_OBJECT_DEPENDENCY_NEVER_EXPORT	=64;
}
