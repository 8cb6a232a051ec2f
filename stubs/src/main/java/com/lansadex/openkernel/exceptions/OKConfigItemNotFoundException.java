// Stand-in for the maker's kernel exceptions: a config component or setting is absent.
package com.lansadex.openkernel.exceptions;

public class OKConfigItemNotFoundException extends OKConfigException {
    public OKConfigItemNotFoundException(String message) {
        super(message);
    }
}
