package com.luck.picture.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for PictureSelector's picker screen (not the library): a plain stand-in of the device's
 * gallery listing the picture files under DCIM and Pictures by name. In single mode a tap returns
 * that file; otherwise up to maxSelectNum files are ticked and "确定" returns them. With compress on,
 * each gets a JPEG copy in the cache folder as its compressPath.
 */
public class PictureSelectorActivity extends Activity {
    private final List<File> picked = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int max = getIntent().getIntExtra("maxSelectNum", 9);
        boolean single = getIntent().getBooleanExtra("single", false);
        List<File> files = new ArrayList<>();
        // Walks only these two folders file by file, where the library queries the system media
        // store, so pictures stored elsewhere never appear.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        for (File file : files) {
            CheckBox box = new CheckBox(this);
            box.setText(file.getName());
            // A tick past max is undone without any message, where the library tells the user the
            // limit.
            box.setOnClickListener(v -> {
                if (!box.isChecked()) picked.remove(file);
                else if (picked.size() < max) picked.add(file);
                else box.setChecked(false);
                if (single && box.isChecked()) done();
            });
            list.addView(box);
        }
        if (!single) {
            Button ok = new Button(this);
            ok.setText("确定");
            ok.setOnClickListener(v -> done());
            list.addView(ok);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    private static void collect(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) collect(f, out);
            else if (f.getName().toLowerCase().matches(".*\\.(jpe?g|png|webp)")) out.add(f);
        }
    }

    private void done() {
        boolean compress = getIntent().getBooleanExtra("compress", false);
        ArrayList<LocalMedia> result = new ArrayList<>();
        for (File f : picked) result.add(new LocalMedia(f.getPath(), compress ? compress(f) : null));
        setResult(RESULT_OK, new android.content.Intent().putExtra(PictureSelector.EXTRA_RESULT, result));
        finish();
    }

    private String compress(File f) {
        Bitmap bitmap = BitmapFactory.decodeFile(f.getPath());
        File out = new File(getCacheDir(), System.currentTimeMillis() + "_" + f.getName() + ".jpg");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.getPath();
    }
}
