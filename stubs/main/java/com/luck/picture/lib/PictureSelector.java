package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PictureSelector (not the library): opens PictureSelectorActivity, a plain stand-in
 * of the device's gallery, for a result that obtainMultipleResult reads back.
 */
public class PictureSelector {
    static final String EXTRA_RESULT = "extra_result_media";

    private final Activity activity;
    private final Fragment fragment;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(null, fragment);
    }

    /**
     * mimeType is ignored here, unlike PictureSelector, which opens the gallery for that media
     * type.
     */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this);
    }

    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        return data == null ? new ArrayList<>() : (List<LocalMedia>) data.getSerializableExtra(EXTRA_RESULT);
    }

    void startForResult(Intent intent, int requestCode) {
        if (fragment != null) fragment.startActivityForResult(intent.setClass(fragment.getActivity(), PictureSelectorActivity.class), requestCode);
        else activity.startActivityForResult(intent.setClass(activity, PictureSelectorActivity.class), requestCode);
    }
}
