/*
 * Plug-in contract for reading one file. Create makes a new accessor, and the three Can methods
 * report which of name, summary and text extraction it offers. AttachToFile binds a file and index
 * file; the getters and WriteTextContent take no file, so they act on that binding.
 */
package com.lansadex.server;

import com.lansadex.openfoundation.io.XPFile;
import com.lansadex.openfoundation.util.IXPDictionary;

public interface IPTCustomFileAccessor
{
    public IPTCustomFileAccessor Create();

    public String GetAccessorName();

    public String GetAccessorDescription();

    public String GetAccessorGUID();

    public String GetAccessorIconGUID();

    public boolean CanSuggestCardName();

    public boolean CanSummarizeDocument();

    public boolean CanExtractTextContent();

    public void AttachToFile(XPFile file, XPFile indexFile);

    public String GetSuggestedCardName();

    public String GetDocumentSummary();

    public IXPDictionary GetDocumentFields();

    public void WriteTextContent();
}
