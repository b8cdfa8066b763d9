/*
 * Builds the file picker over a prepared storage root and checks, through the list's row views and
 * the screen's count view, which entries are shown and that ticking a row updates the selection
 * count.
 */
package com.z.api.file;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dw.yzh.AppTest;
import com.dw.yzh.R;
import com.z.api.util.StoragePaths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * View injection into a real screen: the file picker's own field (the selection count) and its
 * rows' fields (name and checkbox) are the views of their ids.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesActivityTest {

    @Rule
    public final TestRule freshApp = AppTest.freshApp();

    @Test
    public void rowsAndSelectionCountShowThroughInjectedViews() throws Exception {
        String root = StoragePaths.getPath("root");
        new File(root, "docs").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(root, "report.pdf"))) {
            // Writes 100 bytes so report.pdf is a non-empty file.
            out.write(new byte[100]);
        }
        // This file is empty, and the expected titles below leave it out.
        new File(root, "notes.txt").createNewFile();

        Activity files = Robolectric.buildActivity(FilesActivity.class).setup().get();
        // Runs the work queued on the main looper so the list has its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = files.findViewById(R.id.apw_rv);

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.isc_title)).getText().toString());
        }
        // Only the directory and the non-empty pdf are expected, in that order.
        assertEquals(Arrays.asList("docs", "report.pdf"), titles);

        // Child 1 is the report.pdf row, and clicking its checkbox selects that file.
        list.getChildAt(1).findViewById(R.id.isc_selected).performClick();
        assertEquals("已选择1个", ((TextView) files.findViewById(R.id.ac_selected)).getText().toString());
    }
}
