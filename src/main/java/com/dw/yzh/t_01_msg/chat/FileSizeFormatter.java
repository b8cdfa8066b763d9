package com.dw.yzh.t_01_msg.chat;

import com.hyphenate.chat.EMBase;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.adapter.message.EMAFileMessageBody;
import com.z.api.util.FileSizeUtils;
import com.z.api.util.ReflectUtils;

/**
 * Display size for an SDK file message; it depends on EMBase keeping its "emaObject" field.
 */
public class FileSizeFormatter {
    public static String formatFileSize(EMFileMessageBody body) {
        // the file length is only reachable through the SDK's hidden native body
        EMAFileMessageBody emaBody = (EMAFileMessageBody)ReflectUtils.getFieldValue(EMBase.class, "emaObject", body);
        return FileSizeUtils.formatSize(emaBody.fileLength());
    }
}
