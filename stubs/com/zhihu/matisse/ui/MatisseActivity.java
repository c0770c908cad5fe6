/*
 * Stand-in for Matisse 0.5's MatisseActivity (com.zhihu.matisse.ui), not served by any registry:
 * asks the system's content picker (Intent.ACTION_GET_CONTENT) for the media types of the current
 * SelectionSpec and hands the picked items back as Matisse does: content URIs under
 * EXTRA_RESULT_SELECTION and file paths (copies in the cache folder when the item is no plain
 * file) under EXTRA_RESULT_SELECTION_PATH. Must be declared in the manifest.
 */
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class MatisseActivity extends Activity {

    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    public static final String EXTRA_RESULT_ORIGINAL_ENABLE = "extra_result_original_enable";

    private static final int REQUEST_CODE_PICK = 23;

    /**
     * Unlike Matisse, which shows its own album grid, this stub hands the picking to the system's
     * content picker. Of the SelectionSpec options it reads only the MIME types and maxSelectable;
     * theme, span count, countable and preview are ignored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        SelectionSpec spec = SelectionSpec.getInstance();
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        Set<MimeType> types = spec.mimeTypeSet;
        if (types == null || types.isEmpty()) {
            pick.setType("*/*");
        } else {
            Set<String> names = new LinkedHashSet<>();
            boolean allImages = true;
            for (MimeType t : types) {
                names.add(t.toString());
                allImages &= t.isImage();
            }
            pick.setType(allImages ? "image/*" : "*/*");
            pick.putExtra(Intent.EXTRA_MIME_TYPES, names.toArray(new String[0]));
        }
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, spec.maxSelectable > 1);
        try {
            startActivityForResult(pick, REQUEST_CODE_PICK);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_PICK) return;
        ArrayList<Uri> uris = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        // Picks beyond maxSelectable are dropped from the end of the list here, whereas Matisse's
        // own grid stops the user from checking more than that many.
        int max = SelectionSpec.getInstance().maxSelectable;
        while (uris.size() > max && max > 0) uris.remove(uris.size() - 1);
        if (uris.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        for (Uri uri : uris) paths.add(pathOf(uri));
        Intent result = new Intent();
        result.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, uris);
        result.putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, paths);
        // This is always false here, because the stub offers no original-size option.
        result.putExtra(EXTRA_RESULT_ORIGINAL_ENABLE, false);
        setResult(RESULT_OK, result);
        finish();
    }

    /** A file URI gives its path; other URIs are copied into the cache folder. */
    private String pathOf(Uri uri) {
        // Matisse reports the media file's own path. Here a non-file item is copied into the cache
        // folder under its display name instead: a later pick with the same name overwrites the
        // earlier copy, and a failed copy puts null in the path list.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String name = null;
        try (Cursor c = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) name = c.getString(0);
        } catch (Exception ignored) {
        }
        if (name == null || name.isEmpty()) name = "pick_" + System.currentTimeMillis();
        File dir = new File(getCacheDir(), "matisse");
        dir.mkdirs();
        File out = new File(dir, name.replace('/', '_'));
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) return null;
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
        } catch (Exception e) {
            return null;
        }
        return out.getAbsolutePath();
    }
}
