/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.lansadex.server.impl.admin;

class PTAdminCatalog$1
{

}
