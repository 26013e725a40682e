package app.core;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.ArrayList;

/**
 * Records a path as two lists: commands, replayed onto an android Path by applyTo, and operations,
 * which hold arcs for turns and line segments. A current point and heading are tracked between
 * calls. reset starts at (0, radius) with a heading and sets endAngle to (startAngle + sweep) mod
 * 360. lineTo adds a command, turns toward the line's heading and then adds the line operation.
 */
public final class PathBuilder {
    public float arcRadius;
    public float endAngle;
    public float currentAngle, currentX, currentY;

    public final ArrayList<PathCommand> commands = new ArrayList<>();
    public final ArrayList operations = new ArrayList<>();

    public PathBuilder() {
        // Starts at the origin with heading 270 and zero sweep.
        reset(0, 270.0f, 0);
    }

    public final void rotateTo(float angle) {
        float previousAngle = this.currentAngle;
        if (previousAngle != angle) {
            // Example: a turn from 270 to 0 gives (0 - 270 + 360) % 360 = 90 and is recorded; a
            // turn from 0 to 270 gives 270 and is skipped, leaving currentAngle unchanged.
            float sweep = (angle - previousAngle + 360.0f) % 360.0f;
            // Turns of more than 180 degrees are not recorded
            if (!(sweep > 180.0f)) {
                // The arc is built on the current point for both coordinate pairs.
                ArcShape arc = new ArcShape(this.currentX, this.currentY, this.currentX, this.currentY);
                arc.startAngle = this.currentAngle;
                arc.sweepAngle = sweep;
                ArcOperation arcOperation = new ArcOperation(arc);
                this.operations.add(arcOperation);
                this.currentAngle = angle;
            }
        }
    }

    public final void applyTo(Matrix matrix, Path path) {
        int count = this.commands.size();

        // Only commands are replayed, in insertion order; operations are not used here.
        for (int index = 0; index < count; ++index) {
            this.commands.get(index).applyTo(matrix, path);
        }

    }

    public final void lineTo(float x, float y) {
        LineCommand line = new LineCommand();
        line.x = x;
        line.y = y;
        this.commands.add(line);
        LineOperation lineOperation = new LineOperation(line, this.currentX, this.currentY);
        // The line's heading is its angle plus 270, computed before the line is added so that
        // rotateTo can insert the turn arc first.
        float startAngle = lineOperation.angle() + 270.0F;
        float lineAngle = lineOperation.angle() + 270.0F;
        this.rotateTo(startAngle);
        this.operations.add(lineOperation);
        // The heading is set even when rotateTo skipped a turn of more than 180 degrees, so the
        // next turn is measured from this line.
        this.currentAngle = lineAngle;
        this.currentX = line.x;
        this.currentY = line.y;
    }

    public final void reset(float radius, float startAngle, float sweep) {
        this.arcRadius = radius;
        this.currentX = 0.0F;
        this.currentY = radius;
        this.currentAngle = startAngle;
        // Example: a start angle of 270 with a sweep of 180 gives an endAngle of 90.
        this.endAngle = (startAngle + sweep) % 360.0F;
        this.commands.clear();
        this.operations.clear();
    }
}
