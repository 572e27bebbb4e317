/*
 * Tilts each page about its bottom centre by 18.75 degrees per page of position, which is -15
 * times -1.25, and leaves out the base sideways shift.
 */
package download.stuta.utility;

import android.view.View;

public class RotateTransformer extends BaseTransformer {

    @Override
    protected boolean isTranslationDisabled() {
        return true;
    }
    @Override
    protected void applyTransform(View view, float position) {
        float rotation = -15f * position;
        float height = view.getHeight();
        float width = view.getWidth();

        view.setPivotX(width * 0.5F);
        view.setPivotY(height);
        view.setRotation(rotation * -1.25f);
    }
}
