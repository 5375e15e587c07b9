/*
 * Animation that turns a view in 3D about its centre, around the X axis, or around the Y axis when
 * vertical is set. The angle is interpolated from fromDegrees to toDegrees.
 */
package net.daum.adam.publisher.impl.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class FlipAnimation extends Animation {
    private Camera camera;

    private final float centerX;
    private final float centerY;
    private final float fromDegrees;
    private final float toDegrees;
    private final float depth;
    private final boolean reverseDepth;

    private final boolean vertical;

    public FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY) {
        this(fromDegrees, toDegrees, centerX, centerY, false);
    }

    public FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
                         boolean vertical) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        depth = 0.0F;
        reverseDepth = false;
        this.vertical = vertical;
    }

    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear in the already-interpolated time: for 270 to 360 at 0.5 the angle is 315.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        // save/restore keeps each frame's rotation from building up on the shared Camera.
        camera.save();
        if (reverseDepth)
            camera.translate(0.0F, 0.0F, depth * interpolatedTime);
        else
            camera.translate(0.0F, 0.0F, depth * (1.0F - interpolatedTime));
        if (vertical)
            camera.rotateY(degrees);
        else
            camera.rotateX(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Moving the centre to the origin before the rotation and back afterwards makes the view
        // pivot on its centre instead of its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    /**
     * The Camera is created here, and the framework calls initialize() before any
     * applyTransformation().
     */
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }
}
