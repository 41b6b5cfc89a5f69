/*
 * Dialog showing the help layout, closed by its close image.
 */
package com.vellenia.headlight.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.vellenia.headlight.R;

/**
 * How to use the main screen, opened from its help icon.
 */
public class HelpDialog extends BaseDialog {

    public HelpDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or the close image would not be found.
        setContentView(R.layout.dialog_help_layout);
        findViewById(R.id.close_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
