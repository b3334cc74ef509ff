package unnamed;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Flips the view about its vertical axis through the given center. The z depth rises from 0 to its
 * peak at the midpoint and falls back to 0, so the view recedes and then returns.
 */
public class FlipAnimation extends Animation {
    public static final boolean CLIP_ENABLED = true;

    public static final boolean DEBUG_ENABLED = false;

    public static final boolean SHADOW_ENABLED = false;

    /**
     * Duration in milliseconds
     */
    public static final long DURATION_MS = 800;

    /**
     * Maximum depth (z translation), reached halfway through the flip
     */
    public static final float MAX_DEPTH = 310;

    private final float centerX;

    private final float centerY;

    private FlipListener listener;

    private final boolean startsFrontFacing;

    private Camera camera;

    /**
     * Creates a 3D flip animation around the given center.
     *
     * @param centerX
     *            x coordinate of the rotation center
     * @param centerY
     *            y coordinate of the rotation center
     * @param startsFrontFacing
     *            true to rotate from 0 to 180 degrees, false to rotate from 360 to 180 degrees
     */
    public FlipAnimation(float centerX, float centerY, boolean startsFrontFacing) {
        // initialize values
        this.centerX = centerX;
        this.centerY = centerY;
        this.startsFrontFacing = startsFrontFacing;

        setDuration(DURATION_MS);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        // The camera is only created here, so applyTransformation relies on the framework calling
        // initialize before the first frame.
        super.initialize(width, height, parentWidth, parentHeight);

        // initialize camera to apply 3D transforms
        camera = new Camera();
    }

    public void setListener(FlipListener listener) {
        this.listener = listener;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // The listener is optional and is told the interpolated time on every frame, before the
        // matrix is built.
        if (listener != null) {
            listener.onInterpolatedTime(interpolatedTime);
        }

        // starting angle (0 front facing, 180 back facing)
        float from = 0;
        float to = 0;
        if (startsFrontFacing) {
            from = 0;
            to = 180;
        } else if (startsFrontFacing == false) {
            from = 360;
            to = 180;
        }

        // in degrees
        float degrees = from + ((to - from) * interpolatedTime);

        // keep reference to matrix
        Matrix matrix = transformation.getMatrix();

        // adjust degrees if needed (current --> end)
        boolean overHalf = interpolatedTime > 0.5f;

        // Past the midpoint the angle is shifted by 180 so the face shown is not mirrored. For
        // example, starting front facing at t=0.75 gives 135, which becomes -45.
        if (overHalf) {
            degrees -= 180;
        }

        // distance from path of z rotation axies
        float distanceFromPath = 0.5f - Math.abs(interpolatedTime - 0.5f);

        // depth (z-index) based on distance from animation path
        float depth = distanceFromPath * MAX_DEPTH;

        // apply rotation and translation
        camera.save();
        // The depth is (0.5 - |t - 0.5|) * MAX_DEPTH. At t=0.25 that is 77.5, and at t=0.5 it is
        // 155.
        camera.translate(0, 0, depth);
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        // Restoring after copying the matrix keeps each frame's rotation and translation from
        // building up in the camera.
        camera.restore();

        // offset for the center
        matrix.preTranslate(-centerX, -centerY);
        // This moves the center to the origin, applies the camera transform, then moves it back,
        // so the flip turns about (centerX, centerY) and not the top-left corner.
        matrix.postTranslate(centerX, centerY);
    }

    public interface FlipListener {
        void onInterpolatedTime(float interpolatedTime);
    }

}
