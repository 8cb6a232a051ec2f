/*
 * Wraps one public, mutable Object reference that holders can read or replace.
 */
package com.lansadex.server.impl.directory.providers;

public class ObjectHolder {
    public Object value;
}
