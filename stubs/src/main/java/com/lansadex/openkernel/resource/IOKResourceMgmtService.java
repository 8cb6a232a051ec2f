// Stand-in for the maker's kernel resource management: hands out temp files that expire.
package com.lansadex.openkernel.resource;

public interface IOKResourceMgmtService {
    /** A temp file with a generated name, expiring in one hour. */
    IOKTempFile CreateTempFile();

    /** A temp file <strName>.<strExtension> expiring at lExpirationTime (absolute, ms). */
    IOKTempFile CreateTempFile(String strName, String strExtension, long lExpirationTime);
}
