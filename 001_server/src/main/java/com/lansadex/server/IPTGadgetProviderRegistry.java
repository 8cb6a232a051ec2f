package com.lansadex.server;

/**
 * 
 * asynchronous gadget provider registry interface
 * 
 * 
 * File:         IPTGadgetProviderRegistry.java
 */
public interface IPTGadgetProviderRegistry
{
   /**
    *register an async gadget provider
    * @param newProvider the gadget provider
    */
   public void Register(IPTAsyncGadgetProvider newProvider);
   /**
   *  unregister an async gadget provider
    * @param gadgetProviderName name of the gadget provider
    */
   public void UnRegister(String gadgetProviderName);
   // helper methods
   /**
   *  retrieve info about specific gadget provider
    * @param gadgetProviderName the name of the gadget provider
    * @return query result
   */
   public IPTQueryResult GetGadgetProviderInfo(String gadgetProviderName);
   /**
   * retrieve all registered gadget providers
    * @return query result
   */
   public IPTQueryResult GetRegisteredGadgetProviders();
}
