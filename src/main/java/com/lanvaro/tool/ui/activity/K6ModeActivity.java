/*
 * Lets the user pick how the K6 is used: mobile mode opens ConfigManagerK30Activity and console
 * mode opens ConsoleMappingActivity, each with the model under "model". Back simply finishes.
 */
package com.lanvaro.tool.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lanvaro.tool.R;
import com.lanvaro.tool.constant.DeviceCons;
import com.lanvaro.tool.constant.SupportDevice;

/**
 * @Description 设备模式选择界面
 */
public class K6ModeActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_k6);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.tv_mobile).setOnClickListener(this);
        findViewById(R.id.tv_console).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_mobile: {
                //安卓手机模式
                Intent intent = new Intent(this, ConfigManagerK30Activity.class);
                // The mobile path passes SupportDevice.K6 under "model", a different constant from
                // the DeviceCons.MODEL_K6 used by the console path.
                intent.putExtra("model", SupportDevice.K6);
                startActivity(intent);
                break;
            }
            case R.id.tv_console: {
                //主机模式
                Intent intent = new Intent(this, ConsoleMappingActivity.class);
                // Console mode passes the K6, the same model ConsoleMappingActivity uses when
                // none is given.
                intent.putExtra("model", DeviceCons.MODEL_K6);
                startActivity(intent);
                break;
            }
        }
    }
}
