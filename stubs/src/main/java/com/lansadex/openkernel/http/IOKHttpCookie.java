// Stand-in for the maker's kernel HTTP client (on java.net, see OKHttpService): a cookie made by IOKHttpSession.CreateCookie.
package com.lansadex.openkernel.http;

public interface IOKHttpCookie {
}
