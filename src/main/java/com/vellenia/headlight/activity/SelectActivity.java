/*
 * Screen with one button that starts MainActivity. It extends Activity rather than BaseActivity,
 * so no permission or Bluetooth setup runs here.
 */
package com.vellenia.headlight.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vellenia.headlight.R;

/**
 * 选择页面
 */
public class SelectActivity extends Activity implements View.OnClickListener {

    private TextView goMain;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        init();
        initView();
    }

    private void init() {
        goMain = findViewById(R.id.go_main);
    }

    private void initView() {
       goMain.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // finish is not called, so this screen stays on the back stack beneath MainActivity.
        if(v.getId() == R.id.go_main){
            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
        }
    }
}
