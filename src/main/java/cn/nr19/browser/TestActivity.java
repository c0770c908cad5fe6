/*
 * Test screen with a white status bar and one button that switches full-screen mode on and off.
 */
package cn.nr19.browser;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.m.cn.styles.CnStatusBar;
import cn.nr19.browser.widget.cn.FullScreenTools;
import cn.nr19.mbrowser.R;

public class TestActivity extends AppCompatActivity {

    private boolean isFull = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        CnStatusBar.setWhiteBar(this);
        findViewById(R.id.bt).setOnClickListener(v->{
            // The flag is flipped first, so the first tap enters full screen and the next tap
            // leaves it.
            setFull(!isFull);
            if ( isFull ) {
                FullScreenTools.startFullScreen(this);
            }else {
                FullScreenTools.cancelFullScreen(this);
            }
        });

    }

    private void setFull(boolean full) {
        isFull = full;
    }
}
