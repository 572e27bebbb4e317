/*
 * ViewPager page transformer whose transformPage runs three steps in a fixed order: a reset, the
 * subclass transform, then an optional extra hook. The reset clears rotation, scale and pivot. By
 * default it also shifts each page by minus its width times position, which cancels the pager's
 * scrolling so pages stack in place, and it hides pages a full page or more away. Subclasses
 * override the two boolean hooks to turn the shift or the fade off.
 */
package download.stuta.utility;

import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class BaseTransformer implements ViewPager.PageTransformer {


    @Override
    public void transformPage(View view, float position) {
        applyBaseTransform(view, position);
        applyTransform(view, position);
        applyExtraTransform(view, position);
    }


    protected abstract void applyTransform(View view, float position);


    protected void applyExtraTransform(View view, float position) {

    }


    protected boolean isTranslationDisabled() {
        return false;
    }

    protected boolean isFadeEnabled() {
        return true;
    }


    protected void applyBaseTransform(View view, float position) {
        float width = view.getWidth();

        view.setRotationX(0);
        view.setRotationY(0);
        view.setRotation(0);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setPivotX(0);
        view.setPivotY(0);
        view.setTranslationY(0);
        view.setTranslationX(isTranslationDisabled() ? 0f : -width * position);
        if (isFadeEnabled()) {
            // For example, position 0.5 gives alpha 1, while -1 or 1 gives 0.
            view.setAlpha(position > -1f && position < 1f ? 1f : 0f);
        } else {
            view.setAlpha(1);
        }
    }

}
