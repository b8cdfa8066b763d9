// Stand-in for the Hyphenate chat SDK (not served): the content of a message (text, file, location,
// command ...).
package com.hyphenate.chat;

public abstract class EMMessageBody extends EMBase<Object> {
}
