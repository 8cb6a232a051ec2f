package com.lansadex.server.condition;

import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTQueryResult;

/**
 * Manages expression objects; reads through CachedOpenExpressionInfo return IPTExpressionInfo,
 * which has getters only.
 */
public interface IPTExpressionManager extends IPTObjectManager {

    public IPTExpressionInfo CachedOpenExpressionInfo( int ID );



    /**
     * Retrieves a description of an ActionValue object.
     * @param typeID
     * @param valueID
     */
    public String GetActionValueName( int typeID, int valueID );

    public IPTQueryResult QuerySubportalTypedFolders();
}
