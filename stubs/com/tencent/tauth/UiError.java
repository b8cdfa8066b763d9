// Stand-in for QQ Connect's UiError (com.tencent.tauth.UiError): the error reported to an
// IUiListener. The stand-in never reports one.
package com.tencent.tauth;

public class UiError {
}
