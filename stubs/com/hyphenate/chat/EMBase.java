// Stand-in for the Hyphenate chat SDK (not served): base of SDK objects that wrap an inner
// object, kept in the field "emaObject" (read by reflection in the app's FileSizeFormatter).
package com.hyphenate.chat;

public class EMBase<T> {
    protected T emaObject;
}
