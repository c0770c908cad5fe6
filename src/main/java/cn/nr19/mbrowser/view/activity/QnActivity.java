/*
 * An activity that only inflates the activity_qn layout and adds no behaviour of its own.
 */
package cn.nr19.mbrowser.view.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.nr19.mbrowser.R;

public class QnActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qn);
    }
}
