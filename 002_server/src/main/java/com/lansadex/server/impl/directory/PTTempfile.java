package com.lansadex.server.impl.directory;

import com.lansadex.openfoundation.io.XPFile;
import com.lansadex.openfoundation.io.XPFileWriter;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openfoundation.util.XPUUID;
import com.lansadex.openkernel.resource.IOKTempFile;
import com.lansadex.server.IPTTempfile;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;

public class PTTempfile extends PTBase implements IPTTempfile, IOKTempFile
{

	public PTTempfile()
	{
		// The temp file is created through the resource management service and expires after one hour
		String strTempname = XPUUID.GenerateUUID();
		// Expiry is an absolute time: now plus 1000*60*60 = 3,600,000 ms, so a file made at t ends
		// up expiring at t + 3,600,000.
		long lTime = XPSystem.GetCurrentTimeMilliSec()+1000*60*60;
		m_tempFile = InternalSession.GetResourceMgmtService().CreateTempFile(strTempname, "tmp", lTime);

		m_File = m_tempFile.GetFile();
		
		// Opening and at once closing a writer leaves an empty file on disk, so size and path
		// queries work before anything is written.
		XPFileWriter writer = m_File.CreateText();
		writer.Close();
		
		m_deleted = false;
		
	}
	
	private IOKTempFile m_tempFile;
	private boolean m_deleted;
	private XPFile m_File;
	/**
	 * Wraps an existing temp file without creating one on disk; m_File stays unset, but GetFile()
	 * reads through m_tempFile.
	 */
	public PTTempfile(IOKTempFile tempFile)
	{
		super();
		
		m_tempFile = tempFile;
		m_deleted = false;
	}
	
	//Recreate the file: useful if user wants to write to the file multiple time
	public void Create()
	{
		//Initialize the object
		if(m_deleted || m_tempFile == null)
		{
			// Only runs after the one-argument Delete or with no wrapped file; otherwise Create()
			// keeps the current file untouched.
			m_tempFile = InternalSession.GetResourceMgmtService().CreateTempFile();
			m_File = m_tempFile.GetFile();
			XPFileWriter writer = m_File.CreateText();
			writer.Close();
			m_deleted = false;
		}
	}

	//Delete the temp file: the parameter is ignored
	public void Delete(boolean bIgnoreDeleteErrors_UNUSED)
	{
		Delete();
		// Raising the flag lets the next Create() replace the file.
		m_deleted = true;
	}
	
	public long GetExpirationTime()
	{
		return m_tempFile.GetExpirationTime();
	}
	//Get the full path of this temp file 
	public String GetFullPath()
	{
		return GetFile().GetFullPath();
	}
	
	public void SetFileExtension(String value)
	{
		String strName = GetFileName();
		// Keeps the current base name and swaps only the extension.
		Rename(strName, value);
	}

	//Change the file name: user must provide the name alone with no extension added as the extension will be kept
	public void SetFileName(String value)
	{
		String Extension = this.GetFileExtension();
		this.Rename(value, Extension);
	}
	
	//Set the temp directory: this function is not supported by new resource management
	public void SetTempDirectory(String Value)
	{
		this.ThrowException("PTTempfile.SetTempDirectory is not supported", -2147467263);
	}

	
	//Return the temp directory: this function is not supported by new resource management
	public String GetTempDirectory()
	{
		this.ThrowException("PTTempfile.GetTempDirectory is not supported", -2147467263);

		return null;
	}

	public int GetFileSize()
	{
		// Sizes above 2,147,483,647 bytes do not fit the int cast.
		return (int)GetSize();
	}
	//Get the extension of the file
	public String GetFileExtension()
	{
		return m_tempFile.GetFileExtension();
	}
	
	//Get the name of the file
	public String GetFileName()
	{
		return m_tempFile.GetFileName();
	}
	//Set the DeleteWhenDone property: not supported anymore
	public void SetDeleteWhenDone(boolean Value)
	{
		this.ThrowException("PTTempfile.SetDeleteWhenDone is not supported", -2147467263);
	}

	//Return the DeleteWhenDone property: not supported anymore
	public boolean GetDeleteWhenDone()
	{
		this.ThrowException("PTTempfile.GetDeleteWhenDone is not supported", -2147467263);

		return false;
	}

	@Override
	public boolean SetExpirationTime(long milliseconds) 
	{
		return m_tempFile.SetExpirationTime(milliseconds);
		
	}

	@Override
	public XPFile GetFile() {
		return m_tempFile.GetFile();
	}

	@Override
	public long GetSize() 
	{
		return m_tempFile.GetSize();
	}

	@Override
	public boolean Rename(String fileName, String _fileExtension) 
	{
		return m_tempFile.Rename(fileName, _fileExtension);
	}

	@Override
	public void Delete() {
		m_tempFile.Delete();
		
	}

	

}
