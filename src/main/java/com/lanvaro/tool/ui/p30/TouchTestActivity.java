/*
 * Shows the touch test layout and closes when the back image is tapped. Tools.fixScreen runs
 * before super.onCreate and before any view setup.
 */
package com.lanvaro.tool.ui.p30;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lanvaro.tool.R;
import com.lanvaro.tool.tools.Tools;

public class TouchTestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Tools.fixScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_touch_test_p30);
        findViewById(R.id.img_back).setOnClickListener(v -> finish());
    }

}
