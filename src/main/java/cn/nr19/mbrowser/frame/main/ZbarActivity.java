/*
 * A camera screen that scans codes and returns the decoded text to its caller. Once the preview
 * texture is available the camera opens, and on success a ZBar decoder is attached and limited to
 * the on-screen scanner frame. Each decode is compared with the previous one, and only a text seen
 * more than three times in a row is sent back with result code 6. Brightness readings decide
 * whether the flash button is shown. Pausing closes the camera, and restarting reopens it on the
 * existing texture.
 */
package cn.nr19.mbrowser.frame.main;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.u.utils.Fun;
import cn.simonlee.xcodescanner.core.CameraScanner;
import cn.simonlee.xcodescanner.core.GraphicDecoder;
import cn.simonlee.xcodescanner.core.NewCameraScanner;
import cn.simonlee.xcodescanner.core.OldCameraScanner;
import cn.simonlee.xcodescanner.core.ZBarDecoder;
import cn.simonlee.xcodescanner.view.AdjustTextureView;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ZbarActivity extends SwipeBackActivity implements CameraScanner.CameraListener, TextureView.SurfaceTextureListener, GraphicDecoder.DecodeListener, View.OnClickListener {

    protected String TAG = "XCodeScanner";

    private AdjustTextureView mTextureView;
    private CameraScanner mCameraScanner;
    protected GraphicDecoder mGraphicDecoder;
    private View mScannerFrameView;
    private Button mButton_Flash;
    /**
     * A signed run length: positive counts consecutive dark readings, negative counts consecutive
     * bright ones.
     */
    int mBrightnessCount = 0;

    /**
     * mCount is the number of consecutive times mResult has been decoded.
     */
    int mCount = 0;
    String mResult = null;
    /**
     * The code types come from the "codeType" intent extra and are null when the extra is absent;
     * they are handed to the decoder.
     */
    private int[] mCodeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zbar);
        Fun.状态栏_设置透明(this);
        findViewById(R.id.exit).setOnClickListener(this);
        mTextureView = (AdjustTextureView) findViewById(R.id.textureview);
        mTextureView.setSurfaceTextureListener(this);
        mScannerFrameView = findViewById(R.id.scannerframe);
        mButton_Flash = (Button) findViewById(R.id.btn_flash);
        mButton_Flash.setOnClickListener(this);
        Intent intent = getIntent();
        mCodeType = intent.getIntArrayExtra("codeType");
        // The newer camera scanner is used only when the caller asks for it and the device runs
        // Lollipop or later.
        if (intent.getBooleanExtra("newAPI", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mCameraScanner = new NewCameraScanner(this);
        } else {
            mCameraScanner = new OldCameraScanner(this);
        }
    }

    @Override
    protected void onRestart() {
        // onPause closed the camera, so it is reopened here if the texture still exists; on a
        // first start, onSurfaceTextureAvailable opens it instead.
        if (mTextureView.isAvailable()) {
            mCameraScanner.setPreviewTexture(mTextureView.getSurfaceTexture());
            mCameraScanner.setPreviewSize(mTextureView.getWidth(), mTextureView.getHeight());
            mCameraScanner.openCamera(getApplicationContext());
        }
        super.onRestart();
    }

    @Override
    protected void onPause() {
        mCameraScanner.closeCamera();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The decoder is unhooked from the scanner before it is detached, so no frame reaches a
        // detached decoder.
        mCameraScanner.setGraphicDecoder(null);
        if (mGraphicDecoder != null) {
            mGraphicDecoder.setDecodeListener(null);
            mGraphicDecoder.detach();
        }
        mCameraScanner.detach();
        super.onDestroy();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mCameraScanner.setPreviewTexture(surface);
        mCameraScanner.setPreviewSize(width, height);
        mCameraScanner.openCamera(this);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.e(TAG, getClass().getName() + ".onSurfaceTextureSizeChanged() " + "width = " + width + " , height = " + height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.e(TAG, getClass().getName() + ".onSurfaceTextureDestroyed()");
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void openCameraSuccess(int imageWidth, int imageHeight, int imageDegree) {
        Log.e(TAG, getClass().getName() + ".openCameraSuccess() " + "frameWidth = " + imageWidth + " , frameHeight = " + imageHeight + " , frameDegree = " + imageDegree);
        mTextureView.setImageFrameMatrix(imageWidth, imageHeight, imageDegree);
        // The decoder is created once and reused each time the camera reopens.
        if (mGraphicDecoder == null) {
            mGraphicDecoder = new ZBarDecoder(this, mCodeType);
        }
        mCameraScanner.setFrameRect(mScannerFrameView.getLeft(), mScannerFrameView.getTop(), mScannerFrameView.getRight(), mScannerFrameView.getBottom());//根据扫描框的位置设置识别区域
        mCameraScanner.setGraphicDecoder(mGraphicDecoder);
    }

    @Override
    public void openCameraError() {
        App.log("出错了");
    }

    @Override
    public void noCameraPermission() {
        App.log("没有权限");
    }

    @Override
    public void cameraDisconnected() {
        App.log("断开了连接");
    }

    @Override
    public void cameraBrightnessChanged(int brightness) {
        // A reading of 50 or less counts as dark. Example: five dark readings in a row take the
        // count from 1 to 5 and show the flash button. A bright reading restarts the count at -1,
        // and at -5 the button is hidden if the flash is off.
        if (brightness <= 50) {
            if (mBrightnessCount < 0) {
                mBrightnessCount = 1;
            } else {
                mBrightnessCount++;
            }
        } else {
            if (mBrightnessCount > 0) {
                mBrightnessCount = -1;
            } else {
                mBrightnessCount--;
            }
        }
        if (mBrightnessCount > 4) {
            mButton_Flash.setVisibility(View.VISIBLE);
        } else if (mBrightnessCount < -4) {
            if (!mCameraScanner.isFlashOpened()) {//如果没有开闪光灯情况下隐藏闪光灯按钮
                mButton_Flash.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void decodeComplete(String result, int type, int quality, int limit) {
        // A null result is ignored and leaves the current run unchanged.
        if (result == null) {
            return;
        }
        // Example: decoding A four times gives counts 1, 2, 3 and 4, and the fourth decode returns
        // A. A different text restarts the count at 1.
        if (result.equals(mResult)) {
            mCount++;
            if (mCount > 3) {//这次的结果与上次相等并持续超过三次，才回传结果
                Intent data = new Intent();
                data.putExtra("result", result);
                data.putExtra("pageType", type);
                // The caller receives the text in "result" and the decoder's type in "pageType".
                setResult(6, data);
                this.finish();
            }
        } else {
            mCount = 1;
            mResult = result;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit:
                finish();
                break;
            case R.id.btn_flash:
                // The button's selected state mirrors whether the flash is on, and each click
                // flips it together with the label.
                if (v.isSelected()) {
                    ((Button) v).setText("打开");
                    v.setSelected(false);
                    mCameraScanner.closeFlash();
                } else {
                    ((Button) v).setText("关闭");
                    v.setSelected(true);
                    mCameraScanner.openFlash();
                }
                break;
        }
    }
}
