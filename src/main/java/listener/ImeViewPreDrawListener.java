/*
 * Does one-time layout work for the my-theme screens at the first pre-draw, with the kind chosen
 * at construction deciding which fragment the target is cast to. Each branch first removes this
 * listener from the observer of that screen's view, so the work runs once, and then reads sizes or
 * positions that exist only after layout. When the view it needs is still null, a branch returns
 * without removing itself and runs again at the next draw. The method always returns true, so the
 * frame is drawn.
 */
package listener;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.ViewTreeObserver;

import jp.co.cymera.wnnlab.controlpanel.theme.KeyboardThemeCustomFragment;
import jp.co.cymera.wnnlab.controlpanel.theme.KeyboardThemeKeyboardView;
import jp.co.cymera.wnnlab.controlpanel.theme.MyThemeTrimmingFragment;

/**
 * Pre-draw listener of the my-theme screens; runs once, at the first draw after layout, and then
 * removes itself. Kind 4: the customize screen caches the laid-out size of its keyboard preview.
 * Kind 5: the trimming screen loads the chosen image and sets the keyboard area on it.
 */
public final class ImeViewPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    /** Kind of screen: 4 customize (KeyboardThemeCustomFragment), 5 trimming (MyThemeTrimmingFragment). */
    public final int kind;

    /** The fragment of the screen. */
    public final Object target;

    /** Creates the listener of the given kind for the fragment. */
    public ImeViewPreDrawListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /** Does the screen's one-time work and removes this listener; lets the draw go on. */
    @Override
    public boolean onPreDraw() {
        switch (kind) {
            case 4: {
                KeyboardThemeCustomFragment fragment = (KeyboardThemeCustomFragment) target;
                KeyboardThemeKeyboardView keyboardView = fragment.keyboardView;
                if (null == keyboardView) {
                    break;
                }
                ViewTreeObserver observer = keyboardView.getViewTreeObserver();
                if (null != observer) {
                    observer.removeOnPreDrawListener(this);
                }
                int width = keyboardView.getWidth();
                int height = keyboardView.getHeight();
                // A zero size or a missing view model caches nothing, and since the listener is
                // already removed, no later draw retries.
                if (0 < width && 0 < height && null != fragment.viewModel) {
                    // The cache holds the full size; the halved landscape preview counts double.
                    if (Configuration.ORIENTATION_LANDSCAPE == fragment.screenOrientation
                            && !fragment.previewEnlarged) {
                        // For example, a 540 by 200 landscape preview is cached as 1080 by 400.
                        width *= 2;
                        height *= 2;
                    }
                    fragment.viewModel.setPreviewSize(new Point(width, height));
                }
                break;
            }
            case 5: {
                MyThemeTrimmingFragment fragment = (MyThemeTrimmingFragment) target;
                if (null == fragment.rootLayout) {
                    break;
                }
                ViewTreeObserver observer = fragment.rootLayout.getViewTreeObserver();
                if (null != observer) {
                    observer.removeOnPreDrawListener(this);
                }
                if (null != fragment.trimmingImageView && null != fragment.backImageUri) {
                    fragment.trimmingImageView.setDrawImage(fragment.backImageUri);
                    if (null != fragment.keyboardView) {
                        // The keyboard area is the keyboard view's bounds within its parent, in
                        // pixels; for example, left 0, top 600, right 1080 and bottom 1200.
                        fragment.trimmingImageView.setKeyboardAreaRect(new RectF(
                                fragment.keyboardView.getLeft(), fragment.keyboardView.getTop(),
                                fragment.keyboardView.getRight(), fragment.keyboardView.getBottom()));
                    }
                    // Redrawing happens only when an image was set; without an image view or a URI
                    // nothing changes.
                    fragment.trimmingImageView.invalidate();
                }
                break;
            }
            // Any other kind does nothing and stays registered with the observer.
            default:
                break;
        }
        return true;
    }
}
