/*
 * A view animation that rotates its target about the Y axis around a fixed pivot, optionally
 * moving it along z with a Camera. Each frame, applyTransformation interpolates the angle and
 * builds a matrix from the camera. It then shifts that matrix so the turn happens around centerX,
 * centerY instead of the view's top-left corner.
 */
package unnamed;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dAnimation extends Animation
{

    private float fromDegrees;
    private float toDegrees;
    private float centerX;
    private float centerY;
    private float depth;

    /**
     * Created in initialize, so the framework's initialize call must come before any frame is
     * drawn.
     */
    private Camera camera;

    /**
     * When true, the depth translation grows from 0 to depth over the run; when false, it shrinks
     * from depth to 0.
     */
    private boolean reverse;

    /**
     *
     * @param fromDegrees
     *            起始角度
     * @param toDegrees
     *            结束角度
     * @param centerX
     *            中央X
     * @param centerY
     *            中央Y
     * @param depth
     *            深度
     * @param reverse
     *            是否是反向旋转
     */
    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depth, boolean reverse)
    {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = depth;
        this.reverse = reverse;

    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        final float fromDegrees = this.fromDegrees;
        // The angle moves linearly with the interpolated time; for example, 0 to 90 at 0.5 gives
        // 45, and -90 to 0 at 0.25 gives -67.5.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;

        final Matrix matrix = t.getMatrix();

        // save and restore wrap the per-frame changes, so the camera starts fresh each frame
        // instead of adding up rotations.
        camera.save();
        if (reverse)
        {
            camera.translate(0, 0, depth * interpolatedTime);
        }
        else
        {
            camera.translate(0, 0, depth * (1.0f - interpolatedTime));
        }
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // preTranslate moves the pivot to the origin before the rotation and postTranslate moves
        // it back afterwards; for example, a pivot at (240, 400) stays fixed while the rest of the
        // view turns around it.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
