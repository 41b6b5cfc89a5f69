/*
 * Non-cancelable progress dialog whose image runs a frame animation from show() until dismiss().
 * Unlike the BaseDialog subclasses, it is not registered with DialogUtil.
 */
package com.vellenia.headlight.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.vellenia.headlight.R;

public class ConnectDialog extends Dialog {
    private ImageView imageView;
    private Context mContext;
    private AnimationDrawable animationDrawable;

    public ConnectDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    @SuppressLint("ResourceType")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connect_layout);
        imageView = findViewById(R.id.image);
        imageView.setBackgroundResource(R.drawable.progress);
        // The cast needs R.drawable.progress to be an animation drawable, and the reference is
        // kept for start and stop.
        animationDrawable = (AnimationDrawable) imageView.getBackground();
        setCancelable(false);
    }

    @Override
    public void show() {
        super.show();
        // animationDrawable is set in onCreate, which super.show() runs on the first show, so
        // start must follow it.
        animationDrawable.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        animationDrawable.stop();
    }
    
}
