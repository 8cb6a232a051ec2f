/*
 * Sends the remote migration calls to a web service over SOAP: a begin call at the migration
 * source, which returns a string, and an end call at the destination, which returns nothing, each
 * with a community variant. Every call sets the method name and SOAP action, writes its parameters
 * into the shared envelope in a fixed order, invokes the service at the URL, and reads the
 * response element back from that same envelope. The envelope, HTTP session and action field are
 * reused by every call, so calls on one context must not overlap. Failures are logged and rethrown
 * as XPException.
 */
package com.lansadex.server.impl.migration;

import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.http.IOKHttpSession;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTRemoteMigrationContext;
import com.lansadex.server.IPTWebService;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.soap.ISOAPEnvelope;
import com.lansadex.server.impl.soap.SOAPEnvelope;
import com.lansadex.server.impl.webservice.PTWebService;

public class PTRemoteMigrationContext implements IPTRemoteMigrationContext {

  /**
   * One logger for the class, under the Migration log component; every failed call writes a
   * warning to it.
   */
  private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Migration,
                                                                       PTRemoteMigrationContext.class);

  /**
   * Created once in the constructor and passed to every Invoke, so all calls from this context
   * share one HTTP session.
   */
  private IOKHttpSession    m_pHttpSession;
  private PTWebService      m_ptWebService;
  /**
   * Full SOAP action for the call in progress; SetActionAndMethod rewrites it before each call,
   * and Invoke reads it.
   */
  private String            m_strAction;
  /**
   * Holds the request parameters before Invoke and the response parameters after it.
   */
  private ISOAPEnvelope     m_Envelope;

  public PTRemoteMigrationContext(IPTWebService ptWebService) {
    m_pHttpSession = InternalSession.GetHttpService().CreateHttpSession();
    // Because of this cast, a service that is not a PTWebService fails here with
    // ClassCastException rather than at the first call.
    m_ptWebService = (PTWebService)ptWebService;

    m_Envelope = new SOAPEnvelope();
    // The encoding is set only here, so every call through this envelope uses it.
    m_Envelope.SetRPCEncoded(3);
  }

  /**
   * Calls OnBeginMigrationAtSource with the portal UUID, the portlet UUID and the admin
   * preferences, and returns the string found in the OnBeginMigrationAtSourceResponse element.
   */
  public String BeginMigrationAtSource(String strURL,
                                       String strPortalUUID,
                                       String strPortletUUID,
                                       Object[][] oaAdminSettings) {

    // The empty value is overwritten on success and never returned on failure, because the catch
    // block rethrows.
    String  strRC = "";
    String  strFunctionName = "PTRemoteMigrationContext.BeginMigrationAtSource";

    try {     
      // Runs before any parameter is written, so that the envelope's method and m_strAction name
      // this call and not the previous one.
      SetActionAndMethod(PTMigrationConstants.METHODNAME_BEGIN_MIGRATION_AT_SOURCE);

      // Labels the two columns of each preference row as name and value; the same labels serve
      // every preference array.
      String strAlwaysColumnNames[] = new String[] { PTMigrationConstants.PARAMCOLUMN_NAME, PTMigrationConstants.PARAMCOLUMN_VALUE };
      String strAlwaysAdminSettings[][] = Global.ConvertObjectArrayToStringArray(oaAdminSettings);

      //
      // Write parameters
      //
      m_Envelope.WriteStringParameter(PTMigrationConstants.PARAMNAME_PORTALUUID, strPortalUUID);
      m_Envelope.WriteStringParameter(PTMigrationConstants.PARAMNAME_PORTLETUUID, strPortletUUID);
      // AdminPrefs is written as an array of Pref structs in the PTPref namespace, after the two
      // UUID parameters.
      m_Envelope.WriteArrayOfStruct(PTMigrationConstants.PARAMNAME_ADMINPREFS,
                                    PTMigrationConstants.PARAMNAME_PREF,
                                    PTMigrationConstants.PARAMNAME_PREFNAMESPACE,
                                    strAlwaysColumnNames,
                                    strAlwaysAdminSettings);

      // The reply is read from the same envelope after this returns, so nothing else may use the
      // envelope in between.
      m_ptWebService.Invoke(m_Envelope, strURL, m_strAction, m_pHttpSession);

      strRC = m_Envelope.ReadStringParameter(PTMigrationConstants.PARAMNAME_BEGIN_MIGRATION_AT_SOURCE_RESPONSE);
    }
    catch (Exception exc) {
        // The settings are replaced by "[NOT TRACED]" so their values stay out of the message,
        // while the URL and UUIDs are traced as given.
        String sErrorMsg = Global.DescribeFuncForError(exc, new Object[] {strFunctionName,
                "strURL",strURL,
                "strPortalUUID", strPortalUUID,
                "strPortletUUID", strPortletUUID,
                "oaAdminSettings","[NOT TRACED]"});
        logger.Warn(exc, sErrorMsg);
        // Callers see an XPException whatever went wrong, with the original exception attached.
        throw XPException.GetInstance(sErrorMsg, exc); 
    }

    return strRC;
  }

  /**
   * Calls OnEndMigrationAtDestination with the same parameters as the begin call plus the portlet
   * data, and returns nothing.
   */
  public void EndMigrationAtDestination(String strURL,
                                        String strPortalUUID,
                                        String strPortletUUID,
                                        Object[][] oaAdminSettings,
                                        String strData) {

    String  strFunctionName = "PTRemoteMigrationContext.EndMigrationAtDestination";

    try {
      
      SetActionAndMethod(PTMigrationConstants.METHODNAME_END_MIGRATION_AT_DESTINATION);

      String strAlwaysColumnNames[] = new String[] { PTMigrationConstants.PARAMCOLUMN_NAME, PTMigrationConstants.PARAMCOLUMN_VALUE };
      String strAlwaysAdminSettings[][] = Global.ConvertObjectArrayToStringArray(oaAdminSettings);

      //
      // Write parameters
      //
      m_Envelope.WriteStringParameter(PTMigrationConstants.PARAMNAME_PORTALUUID, strPortalUUID);
      m_Envelope.WriteStringParameter(PTMigrationConstants.PARAMNAME_PORTLETUUID, strPortletUUID);

      m_Envelope.WriteArrayOfStruct(PTMigrationConstants.PARAMNAME_ADMINPREFS,
                                    PTMigrationConstants.PARAMNAME_PREF,
                                    PTMigrationConstants.PARAMNAME_PREFNAMESPACE,
                                    strAlwaysColumnNames,
                                    strAlwaysAdminSettings);
      // PortletData is written last, after the preference array.
      m_Envelope.WriteStringParameter(PTMigrationConstants.PARAMNAME_PORTLETDATA, strData);

      m_ptWebService.Invoke(m_Envelope, strURL, m_strAction, m_pHttpSession);

      // The response element is read, but its value is dropped.
      m_Envelope.ReadStringParameter(PTMigrationConstants.PARAMNAME_END_MIGRATION_AT_DESTINATION_RESPONSE);

    } catch (Exception exc) {
        // Unlike the settings, the portlet data is traced in full in the error message.
        String sErrorMsg = Global.DescribeFuncForError(exc, new Object[] {strFunctionName,
                "strURL", strURL,
                "strPortalUUID", strPortalUUID,
                "strPortletUUID", strPortletUUID,
                "oaAdminSettings", "[NOT TRACED]",
                "strData", strData});
        logger.Warn(exc, sErrorMsg);
        throw XPException.GetInstance(sErrorMsg, exc); 
    }

  }

  /**
   * Makes the same call as BeginMigrationAtSource, with CommunityUUID and a CommunityPrefs array
   * written after AdminPrefs; both arrays reuse the name and value column labels.
   */
  public String BeginMigrationAtSourceForCommunity(String strURL,
                                                   String strPortalUUID,
                                                   String strPortletUUID,
                                                   String strCommunityUUID,
                                                   Object[][] oaAdminSettings,
                                                   Object[][] oaCommunitySettings ) {

    String  strRC = "";
    String  strFunctionName = "PTRemoteMigrationContext.BeginMigrationAtSourceForCommunity";

    try {     
      SetActionAndMethod(PTMigrationConstants.METHODNAME_BEGIN_MIGRATION_AT_SOURCE);

      String strAlwaysColumnNames[] = new String[] { PTMigrationConstants.PARAMCOLUMN_NAME, PTMigrationConstants.PARAMCOLUMN_VALUE };
      String strAlwaysAdminSettings[][] = Global.
                                          ConvertObjectArrayToStringArray(oaAdminSettings);

      // Both settings arrays are converted before anything is written, so a conversion failure
      // leaves the envelope with no parameters from this call.
      String strAlwaysCommunitySettings[][] = Global.
                                              ConvertObjectArrayToStringArray(oaCommunitySettings);
      //
      // Write parameters
      //
      m_Envelope.WriteStringParameter(PTMigrationConstants.PARAMNAME_PORTALUUID, strPortalUUID);
      m_Envelope.WriteStringParameter(PTMigrationConstants.PARAMNAME_PORTLETUUID, strPortletUUID);
      m_Envelope.WriteArrayOfStruct(PTMigrationConstants.PARAMNAME_ADMINPREFS,
                                    PTMigrationConstants.PARAMNAME_PREF,
                                    PTMigrationConstants.PARAMNAME_PREFNAMESPACE,
                                    strAlwaysColumnNames,
                                    strAlwaysAdminSettings);
      m_Envelope.WriteStringParameter(PTMigrationConstants.PARAMNAME_COMMUNITYUUID, strCommunityUUID);
      m_Envelope.WriteArrayOfStruct(PTMigrationConstants.PARAMNAME_COMMUNITYPREFS,
                                    PTMigrationConstants.PARAMNAME_PREF,
                                    PTMigrationConstants.PARAMNAME_PREFNAMESPACE,
                                    strAlwaysColumnNames,
                                    strAlwaysCommunitySettings);

      m_ptWebService.Invoke(m_Envelope, strURL, m_strAction, m_pHttpSession);

      strRC = m_Envelope.ReadStringParameter(PTMigrationConstants.PARAMNAME_BEGIN_MIGRATION_AT_SOURCE_RESPONSE);
    }
    catch (Exception exc) {
        String sErrorMsg = Global.DescribeFuncForError(exc, new Object[] {strFunctionName,
                "strURL",strURL,
                "strPortalUUID", strPortalUUID,
                "strPortletUUID", strPortletUUID,
                "strCommunityUUID", strCommunityUUID,
                "oaAdminSettings","[NOT TRACED]",
                "oaCommunitySettings", "[NOT TRACED]"});
        logger.Warn(exc, sErrorMsg);
        throw XPException.GetInstance(sErrorMsg, exc); 
    }

    return strRC;
  }

  /**
   * Same as EndMigrationAtDestination with the community UUID and preferences added. The write
   * order is portal UUID, portlet UUID, AdminPrefs, CommunityUUID, CommunityPrefs, then
   * PortletData.
   */
  public void EndMigrationAtDestinationForCommunity(String strURL,
                                                    String strPortalUUID,
                                                    String strPortletUUID,
                                                    String strCommunityUUID,
                                                    Object[][] oaAdminSettings,
                                                    Object[][] oaCommunitySettings,
                                                    String strData) {

    String  strFunctionName = "PTRemoteMigrationContext.EndMigrationAtDestinationForCommunity";

    try {
      SetActionAndMethod(PTMigrationConstants.METHODNAME_END_MIGRATION_AT_DESTINATION);

      String strAlwaysColumnNames[] = new String[] { PTMigrationConstants.PARAMCOLUMN_NAME, PTMigrationConstants.PARAMCOLUMN_VALUE };
      String strAlwaysAdminSettings[][] = Global.ConvertObjectArrayToStringArray(oaAdminSettings);
      String strAlwaysCommunitySettings[][] = Global.
                                              ConvertObjectArrayToStringArray(oaCommunitySettings);
      //
      // Write parameters
      //
      m_Envelope.WriteStringParameter(PTMigrationConstants.PARAMNAME_PORTALUUID, strPortalUUID);
      m_Envelope.WriteStringParameter(PTMigrationConstants.PARAMNAME_PORTLETUUID, strPortletUUID);

      m_Envelope.WriteArrayOfStruct(PTMigrationConstants.PARAMNAME_ADMINPREFS,
                                    PTMigrationConstants.PARAMNAME_PREF,
                                    PTMigrationConstants.PARAMNAME_PREFNAMESPACE,
                                    strAlwaysColumnNames,
                                    strAlwaysAdminSettings);
      m_Envelope.WriteStringParameter(PTMigrationConstants.PARAMNAME_COMMUNITYUUID, strCommunityUUID);
      m_Envelope.WriteArrayOfStruct(PTMigrationConstants.PARAMNAME_COMMUNITYPREFS,
                                    PTMigrationConstants.PARAMNAME_PREF,
                                    PTMigrationConstants.PARAMNAME_PREFNAMESPACE,
                                    strAlwaysColumnNames,
                                    strAlwaysCommunitySettings);
      m_Envelope.WriteStringParameter(PTMigrationConstants.PARAMNAME_PORTLETDATA, strData);

      m_ptWebService.Invoke(m_Envelope, strURL, m_strAction, m_pHttpSession);

      m_Envelope.ReadStringParameter(PTMigrationConstants.PARAMNAME_END_MIGRATION_AT_DESTINATION_RESPONSE);
    }catch (Exception exc) {
        String sErrorMsg = Global.DescribeFuncForError(exc, new Object[] {strFunctionName,
                "strURL", strURL,
                "strPortalUUID", strPortalUUID,
                "strPortletUUID", strPortletUUID,
                "strCommunityUUID", strCommunityUUID,
                "oaAdminSettings", "[NOT TRACED]",
                "oaCommunitySettings", "[NOT TRACED]",
                "strData", strData});
        logger.Warn(exc, sErrorMsg);
        throw XPException.GetInstance(sErrorMsg, exc); 
    }
  }

  /**
   * For example, "OnEndMigrationAtDestination" gives the action
   * "com.lansadex.remote.services.migration.OnEndMigrationAtDestination", while the envelope
   * method stays the bare name.
   */
  private void SetActionAndMethod(String strMethod) {

    // Built fresh from the namespace constant on each call, so the previous method name never
    // carries over.
    String strAction = PTMigrationConstants.DEFAULT_REMOTE_MIGRATION_NAMESPACE;
    strAction +=strMethod;
    m_strAction = strAction;

    m_Envelope.SetMethod(strMethod);
  }
}
