package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.util.IXPCollection;
import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.IXPList;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openkernel.search.ISearchContextWindow;
import com.lansadex.openkernel.search.ISearchDoc;
import com.lansadex.openkernel.search.ISearchKWIC;
import com.lansadex.openkernel.search.ISearchKWICSet;
import com.lansadex.openkernel.search.ISearchQueryResponse;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.search.PTSFieldType;
import com.lansadex.server.search.exceptions.PTSInvalidArgumentException;

/**
 * Returns the properly formatted excerpts for an IPTSItem. Assumes that kwics
 * within the same field will be listed in the correct (i.e. the text that was
 * indexed) order.
 */
public class ExcerptField extends AInternalField implements IInternalField {
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search,
            ExcerptField.class);
    /**
     * Always at least 1, because the constructor rejects 0 and negatives. This keeps every
     * remaining count passed to AddExcerptsToDisplayString positive.
     */
    private int _maxNumExcerpts;

    private static final String EXCERPT_START = "<excerpt>";
    private static final String EXCERPT_END = "</excerpt>";

    private static final String KEYWORD_START = "<keyword>";
    private static final String KEYWORD_END = "</keyword>";

    /**
     * Creates an ExcerptField.
     * 
     * @param maxNumExcerpts The maximum number of excerpts to display.
     */
    public ExcerptField(int maxNumExcerpts) {
        super("com.lansadex.textExcerpt", false, true, PTSFieldType.STRING);
        if (maxNumExcerpts <= 0) {
            PTSearchHelper.ThrowException(new PTSInvalidArgumentException(
                    "maxNumExcerpts must be greater than 0."), logger);
        }
        this._maxNumExcerpts = maxNumExcerpts;
    }

    /**
     * Helper function used to determine if a given set of tokens for a kwic has
     * already been seen. This function is necessary because when there are
     * multiple db fields associated with a text criteria, we need to pick the
     * best excerpts from the fields. If there was a match in a description
     * field, we do not want to list another excerpt from a content field when
     * the KWICS from both fields share common tokens. For example, say we do an
     * AutoNLQuery for foo bar, the query would translate into
     * Contains(ptdescription, 'foo' AND 'bar') OR Contains(ptkeywords,
     * 'foo' AND 'bar') OR Contains(ptcontent, 'foo' AND
     * 'bar'), there may be KWICS where the tokens are 'foo' AND
     * 'bar' for both the description and in content field. In this case we
     * only want to display the one KWIC preferring the one for the description
     * field.
     * 
     * @param tokensForKWIC A String array of all of the tokens in the KWIC.
     * @param tokenSetsAlreadyFound Aggregates all of the token sets that have
     *           already been encountered.
     * @return Whether the token set being passed in has not yet been
     *         encountered.
     */
    private boolean TokensNotYetFound(String[] tokensForKWIC, IXPList tokenSetsAlreadyFound) {
        // A true result also records the array, so later passes in the same getStringValue call
        // skip it. The list is shared across all four priority passes.
        IXPEnumerator alreadyFoundTokenSet = tokenSetsAlreadyFound.GetEnumerator();
        while (alreadyFoundTokenSet.MoveNext()) {
            String[] currSet = (String[]) alreadyFoundTokenSet.GetCurrent();
            // Use == to check whether both refer to the same token array.
            if (currSet == tokensForKWIC) {
                return false;
            }
        }
        tokenSetsAlreadyFound.Add(tokensForKWIC);
        return true;
    }

    /**
     * Helper function used to split up a KWIC set into a KWICs that contain a
     * phrase (as the original query may or may not have contained a phrase),
     * and those that do not.
     * 
     * @param allExcerpts An ISearchKWICs-type enumeration of all of the KWICs
     *           for a document.
     * @param phraseExcerptWindows An IXPCollection which the function will
     *           populate with pure Strings representing all the displayable
     *           phrase excerpts found in allExcerpts.
     * @param phraseExcerptTokens An IXPCollection which the function will
     *           populate with String[] arrays that represent each of the tokens
     *           associated with the excerpts in allExcerpts.
     * @param nonPhraseExcerptWindows An IXPCollection which the function will
     *           populate with pure Strings representing all the displayable non
     *           phrase excerpts found in allExcerpts.
     * @param nonPhraseExcerptTokens An IXPCollection which the function will
     *           populate with String[] arrays that represent each of the tokens
     *           associated with the non phrase excerpts in allExcerpts.
     */

    private void SeparateOutPhraseExcerpts(IXPEnumerator allExcerpts, IXPCollection phraseExcerptWindows,
            IXPCollection phraseExcerptTokens, IXPCollection nonPhraseExcerptWindows,
            IXPCollection nonPhraseExcerptTokens) {
        ISearchKWIC currentKWIC;
        ISearchContextWindow contextWindow;

        while (allExcerpts.MoveNext()) {
            currentKWIC = (ISearchKWIC) allExcerpts.GetCurrent();
            // Sets begin and end keyword tags.
            currentKWIC.SetHighlightTags(KEYWORD_START, KEYWORD_END);

            // get the context window.
            contextWindow = currentKWIC.GetContextWindow();

            String context = contextWindow.GetContextString();
            // Each window and its token array are added in the same iteration, so index i in one
            // list belongs to index i in the other. AddExcerptsToDisplayString relies on that
            // pairing.
            if (contextWindow.ContainsPhrase()) {
                phraseExcerptWindows.Add(context);
                phraseExcerptTokens.Add(currentKWIC.GetTokens());
            } else {
                nonPhraseExcerptWindows.Add(context);
                nonPhraseExcerptTokens.Add(currentKWIC.GetTokens());
            }
        }
    }

    /**
     * Helper function used to add excerpts from a particular set of excerpts to
     * the display string. All we are doing here is surrounding a displayable
     * excerpt with the EXCERPT_START and EXCERPT_END tags.
     * 
     * @param kwicWindowsToAdd An IXPList object describing all displayable
     *           strings in the KWIC set.
     * @param kwicTokensToAdd An IXPList object describing the analyzed String
     *           tokens for each KWIC.
     * @param displayString A StringBuilder which will get the appropriately
     *           added KWICs.
     * @param maxExcerptsToAdd maximum number of excerpts to add.
     * @param tokenSetsAlreadyFound the sets of Tokens already encountered.
     * @return How many excerpts were actually added.
     */
    private int AddExcerptsToDisplayString(IXPList kwicWindowsToAdd, IXPList kwicTokensToAdd,
            XPStringBuilder displayString, int maxExcerptsToAdd, IXPList tokenSetsAlreadyFound) {
        // index advances with the tokens enumerator so the matching window is fetched by position.
        IXPEnumerator currentTokens = kwicTokensToAdd.GetEnumerator();
        int index = 0;
        int numAdded = 0;
        while (currentTokens.MoveNext()) {
            if (TokensNotYetFound((String[]) currentTokens.GetCurrent(), tokenSetsAlreadyFound)) {
                displayString.Append(EXCERPT_START)
                        .Append(kwicWindowsToAdd.GetElement(index)).Append(EXCERPT_END);
                // Stops once the quota is reached; a quota of 0 would still add one excerpt.
                // Example: with a quota of 2 and token arrays A, B, C, D where B was already seen,
                // A and C are added, 2 is returned and D is never read.
                if (++numAdded >= maxExcerptsToAdd) {
                    return numAdded;
                }
            }
            index++;
        }
        return numAdded;
    }

    /**
     * Gets an XMLized list of excerpts. If there are not enough valid excerpts
     * (such that maxNumExcerpts will never be met), then we may return less
     * excerpts than the specified maxNumExcerpts. The following priority is
     * used for one to preview more over another:
     * <ul>
     * <li>PT2 KWICS that are phrased over PT2 KWICS that are not phrased.</li>
     * <li>PT50 KWICS that are phrased over PT50 KWICS that are not phrased.</li>
     * <li>PT2 KWICS that are not phrased over PT50 KWICS that are not phrased.</li>
     * <li>Otherwise no priority is used.</li>
     * </ul>
     * 
     * @param doc The ISearchDoc object that we want to generate an excerpt for.
     * @param response The result containing the KWICs.
     * @param language The requested language.
     * @return An XML-ized string containing all of the context strings for this
     *         doc.
     */
    @Override
    public String getStringValue(ISearchDoc doc, ISearchQueryResponse response, String language) {
        // Stores all of the excerpts that will be shown.
        XPStringBuilder concatenatedExcerpts = new XPStringBuilder();
        IXPList descriptionPhraseKWICWindows = new XPArrayList();
        IXPList descriptionPhraseKWICTokens = new XPArrayList();
        IXPList descriptionNonPhraseKWICWindows = new XPArrayList();
        IXPList descriptionNonPhraseKWICTokens = new XPArrayList();
        IXPList contentPhraseKWICWindows = new XPArrayList();
        IXPList contentPhraseKWICTokens = new XPArrayList();
        IXPList contentNonPhraseKWICWindows = new XPArrayList();
        IXPList contentNonPhraseKWICTokens = new XPArrayList();

        // Get all of the KWICs.
        ISearchKWICSet allKWICs = response.GetKWICSet(doc);

        // Only fields PT2 and PT50 are searched for KWICs, so KWICs from any other field never
        // appear.
        SeparateOutPhraseExcerpts(allKWICs.GetKWICsForField("PT2"),
                descriptionPhraseKWICWindows, descriptionPhraseKWICTokens, descriptionNonPhraseKWICWindows,
                descriptionNonPhraseKWICTokens);

        SeparateOutPhraseExcerpts(allKWICs.GetKWICsForField("PT50"),
                contentPhraseKWICWindows, contentPhraseKWICTokens, contentNonPhraseKWICWindows,
                contentNonPhraseKWICTokens);

        // Number of excerpts added so far.
        int numExcerptsAdded = 0;

        // A collection of already displayed tokens to make sure that we do not
        // display duplicate
        // excerpts.
        IXPList tokenSetsFound = new XPArrayList();

        // Priority #1, PT2 Phrased
        numExcerptsAdded += AddExcerptsToDisplayString(descriptionPhraseKWICWindows,
                descriptionPhraseKWICTokens, concatenatedExcerpts, (_maxNumExcerpts - numExcerptsAdded),
                tokenSetsFound);
        // Each pass is given only the remaining quota. Example: with a maximum of 3, one PT2
        // phrased excerpt and four PT50 phrased excerpts, the result is 1 plus 2, and the
        // non-phrased lists are skipped.
        if (numExcerptsAdded < _maxNumExcerpts) {
            // Priority #2, PT50 Phrased
            numExcerptsAdded += AddExcerptsToDisplayString(contentPhraseKWICWindows, contentPhraseKWICTokens,
                    concatenatedExcerpts, (_maxNumExcerpts - numExcerptsAdded), tokenSetsFound);
            if (numExcerptsAdded < _maxNumExcerpts) {
                // Priority #3, PT2 Non-Phrased
                numExcerptsAdded += AddExcerptsToDisplayString(descriptionNonPhraseKWICWindows,
                        descriptionNonPhraseKWICTokens, concatenatedExcerpts,
                        (_maxNumExcerpts - numExcerptsAdded), tokenSetsFound);
                if (numExcerptsAdded < _maxNumExcerpts) {
                    // Priority #4, PT50 Non-Phrased
                    numExcerptsAdded += AddExcerptsToDisplayString(contentNonPhraseKWICWindows,
                            contentNonPhraseKWICTokens, concatenatedExcerpts,
                            (_maxNumExcerpts - numExcerptsAdded), tokenSetsFound);
                }
            }
        }

        // A document without usable KWICs yields an empty string rather than any excerpt tags.
        if (0 == concatenatedExcerpts.GetLength()) {
            return "";
        }

        return concatenatedExcerpts.ToString();
    }
}
