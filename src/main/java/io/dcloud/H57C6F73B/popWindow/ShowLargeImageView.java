/*
 * Builds the whole popup from one black ImageView fitted to the screen. setImageURL loads the
 * picture into that view, show places the popup over the root view, and any tap on the image
 * dismisses it.
 */
package io.dcloud.H57C6F73B.popWindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.utils.BaseUtil;

/**
 * Full-screen viewer for one image (an image tapped in an HTML description or an exercise),
 * shown over the given root view on a black background; a tap closes it.
 */
public class ShowLargeImageView extends PopupWindow implements View.OnClickListener {
    private final Activity activity;
    private final View anchorRoot;
    private final ImageView imageView;

    public ShowLargeImageView(Activity activity, View anchorRoot) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.activity = activity;
        this.anchorRoot = anchorRoot;
        imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setOnClickListener(this);
        setContentView(imageView);
        setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        // Focusable so the back key reaches the popup and closes it; touches outside close it as
        // well.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setImageURL(String url) {
        // The default image shows while loading and on failure. Memory and disk caches are
        // skipped, so each call fetches the image again.
        BaseUtil.loadImgNoCache(R.drawable.defalt_img, R.drawable.defalt_img, url, activity, imageView);
    }

    public void show() {
        // Showing over a finishing activity, or with no root view, would fail, so the call does
        // nothing in those cases.
        if (activity.isFinishing() || anchorRoot == null) {
            return;
        }
        showAtLocation(anchorRoot, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
