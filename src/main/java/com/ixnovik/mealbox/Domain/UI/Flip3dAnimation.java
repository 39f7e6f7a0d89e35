package com.ixnovik.mealbox.Domain.UI;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about its vertical (Y) axis from fromDegrees to toDegrees, pivoting on
 * (centerX, centerY). extraModify may move the camera further at each step, e.g. push the view
 * away while it is edge-on.
 */
public class Flip3dAnimation extends Animation {

    public interface ExtraModify {
        void modify(float interpolatedTime, Transformation t, Camera cam);
    }

    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private Camera camera;
    public ExtraModify extraModify;

    public Flip3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
        Matrix matrix = t.getMatrix();

        camera.save();
        // Camera moves made before the rotation apply after it, so a z-translate pushes the
        // turned view away from the viewer.
        if (extraModify != null) {
            extraModify.modify(interpolatedTime, t, camera);
        }
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
