package jp.co.cymera.wnnlab;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.view.ViewCompat;

public abstract class InsetsActivity extends Activity {

    public abstract View getRootContentView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only above SDK 34, meaning 35 and later, is a listener built from this activity attached
        // to the decor's root view.
        if (Build.VERSION.SDK_INT > 34) {
            View view = getWindow().getDecorView().getRootView();
            a0.b_2 listener = new a0.b_2(12, this);
            ViewCompat.setOnApplyWindowInsetsListener(view, listener);
        }
    }
}
