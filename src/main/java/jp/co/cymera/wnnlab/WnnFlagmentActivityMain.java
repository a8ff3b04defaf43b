/*
 * Activity that hosts one DetailFragment, picked by an "index" intent extra. The fragment shows a
 * raw HTML page in a JavaScript-enabled WebView for index 0, license text in a scroll view for
 * index 4, and an empty text view otherwise. Both classes write the shared static context, and the
 * license branch reads it for resources and colors. The fragment also observes bottom padding from
 * the activity-scoped ViewModelHolder. Any configuration change reaching the activity closes it.
 */
package jp.co.cymera.wnnlab;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class WnnFlagmentActivityMain extends BaseActivity {

    /**
     * Holds the last context stored by onCreate (the application context) or onCreateView (the
     * fragment's activity).
     */
    public static Context appContext = null;
    /**
     * Points at the most recently created WebView.
     */
    public static WebView webView = null;

    @Override
    public final void initViewModel() {
        androidx.lifecycle.ViewModelProvider provider = new androidx.lifecycle.ViewModelProvider(this);
        // The model is scoped to this activity, so the fragment gets this same instance in
        // onViewCreated.
        viewModel = provider.get(ViewModelHolder.class);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The screen closes instead of adapting to the new configuration.
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int index = 0;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing "index" key also yields 0, so with no usable extra the HTML page is shown.
            index = extras.getInt("index");
        }

        FrameLayout frame = new FrameLayout(this);
        // The id lets the fragment transaction below place the fragment inside this frame.
        frame.setId(R.id.details);
        setContentView(frame);

        WnnFlagmentActivityMain.appContext = getApplicationContext();

        DetailFragment fragment = new DetailFragment();
        Bundle bundle = new Bundle();
        // The index goes into the fragment arguments, so a fragment that the system recreates
        // still knows which page to show.
        bundle.putInt("index", index);
        fragment.setArguments(bundle);

        androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.details, fragment);
        fragmentTransaction.setTransition(androidx.fragment.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.commit();
    }

    /** Object that script in the shown page reaches under the name "js"; sub1 calls nothing on it. */
    public static class JsBridge {
        /** The activity that shows the page. */
        public androidx.fragment.app.FragmentActivity activity;
    }

    public static class DetailFragment
        extends androidx.fragment.app.Fragment {
        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // With no container there is nothing to attach to, so the fragment has no view.
            if (container == null) {
                return null;
            }

            WnnFlagmentActivityMain.appContext = getActivity();
            WnnFlagmentActivityMain.webView = null;

            int index = getArguments().getInt("index", 0);

            WebView mWebView = new WebView(getActivity());
            WnnFlagmentActivityMain.webView = mWebView;

            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            settings.setBuiltInZoomControls(false);

            // This view is returned for every index that neither branch below handles.
            TextView emptyView = new TextView(getActivity());

            JsBridge jsBridge = new JsBridge();
            jsBridge.activity = getActivity();
            mWebView.addJavascriptInterface(jsBridge, "js");

            // After an orientation change, page 1 is not shown again.
            if (savedInstanceState != null) {
                boolean orientationChanged = savedInstanceState.getBoolean("orientationchanged");
                if (orientationChanged && index == 1) {
                    index = -1;
                }
            }

            if (index == 0) {
                // Using the asset folder as base URL makes relative links in the page resolve to
                // the app's bundled assets.
                mWebView.loadDataWithBaseURL("file:///android_asset/",
                    WnnUtility.readRawText(R.raw.sub1,
                        getActivity()),
                    "text/html",
                    "UTF-8", null);
                return mWebView;
            } else if (index == 4) {
                ScrollView licenseRoot = new ScrollView(getActivity());

                TextView textView = new TextView(getActivity());
                textView.setText(R.string.ti_iwnnime_license_txt);
                // Resources come from the static context, which was set to this fragment's
                // activity earlier in this method.
                Resources resource = WnnFlagmentActivityMain.appContext.getResources();
                // Dark theme takes the dialog text color, and any other theme takes black. The
                // background is always license_background.
                if (WnnUtility.isDarkTheme(WnnFlagmentActivityMain.appContext)) {
                    textView.setTextColor(
                            WnnUtility.getColor(WnnFlagmentActivityMain.appContext, resource, R.color.dialog_text_color));
                } else {
                    textView.setTextColor(Color.BLACK);
                }
                // Only left and right padding are set. Top and bottom stay 0.
                int paddingSide = getResources().getDimensionPixelSize(R.dimen.preference_screen_header_padding_side);
                textView.setPadding(paddingSide,
                        0, paddingSide,
                        0);
                licenseRoot.setBackgroundColor(WnnUtility.getColor(WnnFlagmentActivityMain.appContext,
                        resource, R.color.license_background));

                licenseRoot.addView(textView);

                return licenseRoot;
            } else {
                return emptyView;
            }
        }

        @Override
        public final void onSaveInstanceState(Bundle outState) {
            Resources resource = getResources();
            int orientation = resource.getConfiguration().orientation;
            // -1 stands for "no earlier value". For a first save in portrait (1), -1 differs from
            // 1, so the flag is true.
            int preOrientation = outState.getInt("orientation", -1);
            if (preOrientation != orientation) {
                outState.putBoolean("orientationchanged", true);
            } else {
                outState.putBoolean("orientationchanged", false);
            }
            // The current orientation is stored for the next comparison.
            outState.putInt("orientation", orientation);
        }

        @Override
        public final void onViewCreated(View rootView, Bundle savedInstanceState) {
            // The model comes from the activity scope, so it is the instance created in
            // initViewModel.
            androidx.lifecycle.ViewModelProvider provider = new androidx.lifecycle.ViewModelProvider(requireActivity());
            ViewModelHolder viewModel = provider.get(ViewModelHolder.class);

            ViewPaddingObserver obs = new ViewPaddingObserver(rootView);
            // Observation is bound to the view's lifecycle, not the fragment's, and each value
            // goes to an observer that holds this root view.
            viewModel.getBottomPadding().observe(getViewLifecycleOwner(), obs);
        }
    }
}
