package com.lansadex.server.impl.search;

import com.lansadex.server.search.IPTSSpellingCorrection;

/**
 * Implementation class for the IPTSSpellingCorrection interface.
 */
public class SSpellingCorrection implements IPTSSpellingCorrection {

    /**
     * Immutable after construction; no setters exist.
     */
    private String _originalToken;
    private String[] _correctedTokens;
    private int[] _correctionFrequencies;

    /**
     * Construct a spelling correction object.
     * @param originalToken  the token that lacks sufficient matches.
     * @param correctedTokens  the tokens that are spelled most similarly to the original token.
     * @param correctionFrequencies  the document frequency for the corrected tokens.
     */
    public SSpellingCorrection(String originalToken, String[] correctedTokens, int[] correctionFrequencies) {
        // The arrays are stored, and later returned, as the same references passed in; nothing
        // here copies them.
        _originalToken = originalToken;
        _correctedTokens = correctedTokens;
        _correctionFrequencies = correctionFrequencies;
    }

    public String getOriginalToken() {
        return _originalToken;
    }

    public String[] getCorrectedTokens() {
        return _correctedTokens;
    }

    public int[] getCorrectionFrequencies() {
        return _correctionFrequencies;
    }
}
