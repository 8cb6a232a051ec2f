/*
 * Handles uploads: supplies a directory to upload into, records a finished upload by ID and
 * relative path, and cleans up given a session.
 */
package com.lansadex.server;

public interface IPTFileUploadAgent extends IPTUnknown
{
    public abstract String GetDirectoryForUpload();
    public abstract void CompleteUpload(int dwFileUploadId, String bstrRelativePath);
    public abstract void Clean(IPTSession pSession);
}
