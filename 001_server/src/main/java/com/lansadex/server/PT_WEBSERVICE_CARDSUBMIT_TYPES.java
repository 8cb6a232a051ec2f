/*
 * Card submission modes through a web service: 0 means no submission, and 1, 2 and 4 are single
 * bits, so simple plus upload ORs to 5 and each part can be found again with AND.
 */
package com.lansadex.server;

public final class PT_WEBSERVICE_CARDSUBMIT_TYPES
{
    public static final int PT_WEBSERVICE_CARDSUBMIT_NONE = 0;
    public static final int PT_WEBSERVICE_CARDSUBMIT_SIMPLE = 1;
    public static final int PT_WEBSERVICE_CARDSUBMIT_ADVANCED = 2;
    public static final int PT_WEBSERVICE_CARDSUBMIT_UPLOAD = 4;
}
