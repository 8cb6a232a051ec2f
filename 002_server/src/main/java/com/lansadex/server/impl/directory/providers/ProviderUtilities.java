/*
 * Static helpers for the directory providers that parse file paths, copy files, clean two-column
 * data arrays and call web services with retries. The methods do not call one another. The
 * exception is the retry helper, which keeps one failure counter in a static field. Every caller
 * on every thread reads and writes that counter under the class lock, so failures from one request
 * count against later ones.
 */
package com.lansadex.server.impl.directory.providers;

import com.lansadex.openfoundation.io.XPFile;
import com.lansadex.openfoundation.io.XPFileInputStream;
import com.lansadex.openfoundation.io.XPFileOutputStream;
import com.lansadex.openfoundation.io.XPIOException;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openfoundation.util.XPThread;
import com.lansadex.openkernel.http.IOKHttpSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.soap.ISOAPEnvelope;
import com.lansadex.server.impl.webservice.PTWebService;
import com.lansadex.server.marshalers.PTException;

public class ProviderUtilities
{
	////////////////////////////////////////////////////////////////////////////
	// CONSTANTS
	////////////////////////////////////////////////////////////////////////////
	public static final int PARSE_FILEPATH_PATH = 0;
	/**
	 * With the path slot above, these indexes match the positions in the array ParseFilePath
	 * returns: 0 path, 1 name, 2 extension.
	 */
	public static final int PARSE_FILEPATH_NAME = 1;
	public static final int PARSE_FILEPATH_EXT  = 2;
	public static final int PARSE_FILEPATH_INVALID = 3;

	/**
	 * Upper bound on how many times TryTryAgain invokes the service, counting the first call.
	 */
	public static final int RETRY_FAILED_SOAP_CONNECT_X_TIMES = 3;


	/**
	 * Counts PTException failures since the last success, across all callers. TryTryAgain resets
	 * it to zero on success and aborts once it passes 50.
	 */
	private static int failedrequests = 0;
	////////////////////////////////////////////////////////////////////////////
	public static String GetExtension(String fullPath)
	{
		// Takes the text after the last period of the name XPFile reports, so report.tar.gz gives
		// gz. It returns null when there is no period or when the period ends the name, as in
		// notes.
		XPFile fullPathFile = new XPFile(fullPath);
		String name = fullPathFile.GetName();
		if (name == null)
		{
			return null;
		}
		int period = XPStringUtility.LastIndexOf(name, '.');
		if (period >= 0 && period + 1 < name.length())
		{
			String extension = XPStringUtility.Substring(name, period + 1);
			return extension;
		}

		return null;
	}

	public static String[] ParseFilePath(String fullPath)
	{
		String sFilePath="", sFileExtension="", sFileName="";
		int iPathSeparatorIndex = 0;
		int iExtSeparatorIndex = 0;

		// A forward slash is looked for only when there is no backslash at all. The split is at
		// the last separator and the last period. When the separator sits at or after the period,
		// as in dir.v2/file, the method returns null.
		iPathSeparatorIndex = fullPath.lastIndexOf("\\");
		if(-1 == iPathSeparatorIndex)
		{
			iPathSeparatorIndex = fullPath.lastIndexOf("/");
		}

		iExtSeparatorIndex = fullPath.lastIndexOf('.');

		if((-1 != iPathSeparatorIndex) && (-1 != iExtSeparatorIndex) && (iPathSeparatorIndex >= iExtSeparatorIndex))
		{
			return null;
		}

		if(-1 != iPathSeparatorIndex)
		{
			sFilePath = fullPath.substring(0, iPathSeparatorIndex);
		}
		if(-1 != iExtSeparatorIndex)
		{
			sFileExtension = fullPath.substring(iExtSeparatorIndex + 1);		
		}
		else
		{
			// Without a period the name runs to the end of the string and the extension stays
			// empty.
			iExtSeparatorIndex = fullPath.length();
		}		

		// For C:\dir\file.txt the separator is at 6 and the period at 11. That gives path C:\dir,
		// name file (characters 7 to 10) and extension txt. With no separator the index is -1, so
		// the name starts at 0 and the path stays empty.
		sFileName = fullPath.substring(iPathSeparatorIndex + 1, iExtSeparatorIndex);			

		String[] arRetVals = new String[3];
		arRetVals[0] = sFilePath;
		arRetVals[1] = sFileName;
		arRetVals[2] = sFileExtension;
		return arRetVals;
	}

	public static String GUIDToString( String guid )
	{
		return null;
	}

	/**
	 * Builds new two-element rows from the first two columns of each row where both are non-null,
	 * dropping other rows and any extra columns. Each row must have at least two elements.
	 * Example: {a,1},{null,2},{c,null} yields only {a,1}. Empty input gives an empty array, and
	 * null is returned unchanged.
	 */
	public static Object[][] FilterOutNullData(Object[][] obj)
	{
		if(null == obj)
		{
			return obj;
		}

		Object[] ValidEntry;
		XPArrayList arrObj  = new XPArrayList();

		for(int i = 0; i < obj.length; i++)
		{
			if((null == obj[i][0]) || (null == obj[i][1]))
			{
				continue;
			}
			ValidEntry = new Object[2];
			ValidEntry[0] = obj[i][0];
			ValidEntry[1] = obj[i][1];
			arrObj.Add(ValidEntry);
		}

		int size = arrObj.GetSize();

		Object[][] cleanData = new Object[size][2];

		for(int j = 0; j < arrObj.GetSize(); j++)
		{
			cleanData[j] = (Object[])arrObj.GetElement(j);
		}

		return cleanData;
	}


	/**
	 * Each attempt reopens both files and copies in 1024-byte chunks while the source reports
	 * bytes available. Only XPIOException leads to another attempt. If every attempt fails, the
	 * last such exception is rethrown. If numAttempts is zero or negative, nothing is tried and a
	 * new XPIOException is thrown.
	 */
	public static void CopyFile(String sourceFilePath, String targetFilePath, int numAttempts)
	{
		boolean copiedFile = false;
		XPIOException lastIOException = null;
		for (int i = 0; i < numAttempts; i++)
		{
			XPFileInputStream sourceIS = null;
			XPFileOutputStream targetOS = null;
			try
			{
				sourceIS = new XPFileInputStream( sourceFilePath );
				targetOS = new XPFileOutputStream( targetFilePath );
				int nBytesToRead = 1024;
				byte[] byteArray = new byte[ nBytesToRead ];
				
				while ( sourceIS.GetAvailableBytes() > 0 )
				{
					int bytesRead = sourceIS.Read( byteArray );
					targetOS.Write( byteArray, 0, bytesRead );
				}

				sourceIS.Close();
				targetOS.Close();
				copiedFile = true;
				break;
			}
			catch ( XPIOException xpioe )
			{
				lastIOException = xpioe;
			}
			finally
			{
				// Streams are closed here only on failure, because the success path already closed
				// them. Close errors are swallowed so the exception kept in lastIOException is the
				// one reported.
				if ( !copiedFile )
				{
					try { if ( sourceIS != null ) sourceIS.Close(); } catch ( XPIOException ignored ) { }
					try { if ( targetOS != null ) targetOS.Close(); } catch ( XPIOException ignored ) { }
				}
			}
		}
		if ( !copiedFile )
		{
			if ( lastIOException != null )
				throw lastIOException;
			else
				throw new XPIOException( "ProviderUtilities.CopyFile() failed to copy file " + 
											sourceFilePath + " to " + targetFilePath );
		}
	}
	
	/**
	 * Invokes the service at most RETRY_FAILED_SOAP_CONNECT_X_TIMES times. It retries after a 300
	 * ms pause only for a PTException with the single error code tested below. Any other failure,
	 * or that code on the last try, is rethrown at once. A success returns normally and resets the
	 * shared failure count.
	 */
	public static void TryTryAgain(PTWebService service, ISOAPEnvelope env, String url, String action, IOKHttpSession http)
	{
		int retries = 0;
		boolean succeeded = false;
		while (!succeeded && retries < RETRY_FAILED_SOAP_CONNECT_X_TIMES)
		{
			try
			{
				retries++;
				service.Invoke(env, url, action, http);
				succeeded = true;
				synchronized (ProviderUtilities.class)
				{
					failedrequests = 0 ;
				}
			}
			catch(XPException xpe)
			{
				succeeded = false;
				if (xpe instanceof PTException)
				{
					int failed;
					synchronized (ProviderUtilities.class)
					{
						// Every PTException counts, whether or not it is retried. The 51st since
						// the last success anywhere throws a new exception instead of retrying.
						failed = ++failedrequests;
					}
					if( failed > 50)
						throw PTBase.ThrowExceptionStatic("This operation will be interrupted because web service invocation has failed in more than half of the" +
								" requests.", 282611 );
					
					PTException pte = (PTException) xpe;
					// retries is incremented before the call, so after the third failure it equals
					// 3 and the error is rethrown rather than looped on.
					if (pte.GetErrorCode() == -2147201112 && retries < RETRY_FAILED_SOAP_CONNECT_X_TIMES) // possible intermittent condition. retry.
					{
						// wait for 300ms then try again
						XPThread.Sleep(300);
						continue;
						
					} 
					else
					{
						throw pte;
					}
				}
				// Failures that are not PTException are never retried and leave the shared count
				// untouched.
				throw xpe;
			}

		}
	}
}
