/*
 * Passes a WebView's JavaScript render-finished signal to a Render callback on the UI thread;
 * cancel() suppresses any pending or later callback.
 */
package com.zenletia.matrix.Matrix;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

public class MathViewJavaScriptInterface {
    private String TAG = MathViewJavaScriptInterface.class.toString();
    private Context context;
    boolean isCancel = false;

    public interface Render {
        void OnRender();
    }

    private Render render;

    public MathViewJavaScriptInterface(Context context) {
        this.context = context;
    }

    public void setOnRender(Render render) {
        this.render = render;
    }

    public void cancel() {
        isCancel = true;
    }

    /**
     * Invoked from page JavaScript outside the UI thread, so the callback is posted through
     * runOnUiThread, which needs context to be an Activity. isCancel is checked again inside the
     * Runnable because cancel() may run between posting and execution.
     */
    @JavascriptInterface
    public void finishRender() {
        Log.d(TAG, "finish load webView");
        if (isCancel) return;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isCancel) return;
                render.OnRender();
            }
        });
    }
}
