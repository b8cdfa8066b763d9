// Stand-in for the Hyphenate chat SDK (not served): a file shared in a group; the app only names
// the type in EMGroupChangeListener.
package com.hyphenate.chat;

public class EMMucSharedFile {
}
