/*
 * Activity that only shows the activity_text layout and adds no logic of its own.
 */
package cn.nr19.mbrowser.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.nr19.mbrowser.R;

public class TextActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
    }
}
