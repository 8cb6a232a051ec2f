/*
 * Holds the named log components used across the server, each created once through
 * OpenLogService.GetComponent when the class is first loaded and shared through a public static
 * final field.
 */
package com.lansadex.server.impl.core;

import com.lansadex.openlog.OpenLogComponent;
import com.lansadex.openlog.OpenLogService;

public class PortalLogComponents
{
    /**
     * Each field is tied to a fixed string name; a class that wants a logger passes one of these
     * fields, with its own class, to OpenLogService.GetLogger, so its entries are grouped under
     * that component.
     */
    public static final OpenLogComponent Search         = OpenLogService.GetComponent("Search");
    public static final OpenLogComponent Job            = OpenLogService.GetComponent("Job");
    public static final OpenLogComponent SOAP           = OpenLogService.GetComponent("SOAP");
    public static final OpenLogComponent Admin          = OpenLogService.GetComponent("Admin");
    /**
     * Used by the logger in LansadexObjectCacheEntry.
     */
    public static final OpenLogComponent Core           = OpenLogService.GetComponent("Core");
    public static final OpenLogComponent Directory      = OpenLogService.GetComponent("Directory");
    public static final OpenLogComponent AuthProvider   = OpenLogService.GetComponent("AuthProvider");
    public static final OpenLogComponent PortletProvider= OpenLogService.GetComponent("PortletProvider");
    public static final OpenLogComponent User           = OpenLogService.GetComponent("User");
    public static final OpenLogComponent Property       = OpenLogService.GetComponent("Property");
    public static final OpenLogComponent Community      = OpenLogService.GetComponent("Community");
    public static final OpenLogComponent XUI            = OpenLogService.GetComponent("XUI");
    public static final OpenLogComponent WebService     = OpenLogService.GetComponent("WebService");
    public static final OpenLogComponent Transformers   = OpenLogService.GetComponent("Transformers");
    public static final OpenLogComponent Condition      = OpenLogService.GetComponent("Condition");
    /**
     * HTTPTrace, Migration and JobLog follow the same pattern; adding a component means adding
     * another field with a new name here.
     */
    public static final OpenLogComponent HTTPTrace 		= OpenLogService.GetComponent("HTTPTrace");
    public static final OpenLogComponent Migration		= OpenLogService.GetComponent("Migration");
    public static final OpenLogComponent JobLog			= OpenLogService.GetComponent("JobLog");
}
