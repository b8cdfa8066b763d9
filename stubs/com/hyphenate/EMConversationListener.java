// Stand-in for the Hyphenate chat SDK (not served): told when the in-memory conversation list
// changes (a conversation created, deleted or reloaded).
package com.hyphenate;

public interface EMConversationListener {
    void onCoversationUpdate();
}
