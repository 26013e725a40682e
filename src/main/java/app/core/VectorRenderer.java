/*
 * Renders a tree of vector groups and paths onto a Canvas, scaling viewport coordinates to the
 * requested pixel size. drawGroupTree walks the tree depth first, combining each group's
 * localMatrix with its parent's and turning each path's nodes into an android Path. That path is
 * then either clipped against or filled and stroked. Scratch paths, paints, pathMatrix and the
 * PathMeasure are shared across the walk, so one renderer must not draw from two threads at once.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.Shader;

import java.util.ArrayList;

public final class VectorRenderer {
    public static final Matrix identityMatrix = new Matrix();
    /**
     * Alpha for the whole drawing, from 0 to 255. getAlpha and setAlpha convert it to the 0 to 1
     * range.
     */
    public int rootAlpha = 255;
    public Paint strokePaint;
    public Paint fillPaint;
    public PathMeasure pathMeasure;
    public final VectorGroup rootGroup;
    /**
     * Scratch matrix rebuilt for each path: the group transform followed by the viewport-to-pixel
     * scale.
     */
    public final Matrix pathMatrix = new Matrix();
    public float baseWidth = 0.0f;
    public float baseHeight = 0.0f;
    public float viewportHeight = 0.0f;
    public float viewportWidth = 0.0f;
    public Boolean autoMirrored = null;
    public String rootName = null;
    /**
     * Handed to the copied root group, and given an entry for this renderer under rootName.
     */
    public final m8 targetsMap = new m8(0);
    /**
     * path holds the untransformed outline, and renderPath the transformed one that is drawn or
     * clipped.
     */
    public final Path path;
    public final Path renderPath;

    public float getAlpha() {
        return getRootAlpha() / 255.0f;
    }

    public int getRootAlpha() {
        return this.rootAlpha;
    }

    public void setAlpha(float alpha) {
        // Truncates, so 0.5f gives 127, and values outside 0 to 1 are stored unclamped.
        setRootAlpha((int) (alpha * 255.0f));
    }

    public void setRootAlpha(int alpha) {
        this.rootAlpha = alpha;
    }

    /**
     * Saving and restoring the canvas around the children keeps a clip path limited to later
     * siblings and their subtrees within this group. width and height are the target size in
     * pixels.
     */
    public final void drawGroupTree(VectorGroup group, Matrix parentMatrix, Canvas canvas, int width, int height) {
        Matrix groupMatrix = group.combinedMatrix;
        ArrayList children = group.children;
        groupMatrix.set(parentMatrix);
        // preConcat applies the group's own transform before its parent's, so child coordinates
        // map outward through each ancestor.
        groupMatrix.preConcat(group.localMatrix);
        canvas.save();
        for (int index = 0; index < children.size(); index++) {
            VectorNode node = (VectorNode) children.get(index);
            if (node instanceof VectorGroup) {
                drawGroupTree((VectorGroup) node, groupMatrix, canvas, width, height);
            } else if (node instanceof VectorPath) {
                VectorPath vectorPath = (VectorPath) node;
                // Example: a 24x24 viewport drawn at 48x96 gives scaleX 2, scaleY 4 and minScale
                // 2, which later sets the stroke width.
                float scaleX = width / this.viewportWidth;
                float scaleY = height / this.viewportHeight;
                float minScale = Math.min(scaleX, scaleY);
                Matrix matrix = this.pathMatrix;
                matrix.set(groupMatrix);
                matrix.postScale(scaleX, scaleY);
                // Scale factor of the group matrix, taken from two mapped unit vectors
                float[] unitVectors = new float[]{0.0f, 1.0f, 1.0f, 0.0f};
                groupMatrix.mapVectors(unitVectors);
                float firstLength = (float) Math.hypot(unitVectors[0], unitVectors[1]);
                float secondLength = (float) Math.hypot(unitVectors[2], unitVectors[3]);
                // The absolute cross product is the area scale, divided by the longer mapped
                // vector. A uniform scale of 3 gives area 9 and length 3, so matrixScale is 3.
                float crossProduct = unitVectors[0] * unitVectors[3] - unitVectors[1] * unitVectors[2];
                float maxLength = Math.max(firstLength, secondLength);
                float matrixScale;
                if (maxLength > 0.0f) {
                    matrixScale = Math.abs(crossProduct) / maxLength;
                } else {
                    matrixScale = 0.0f;
                }
                // A transform with zero scale draws nothing for this path.
                if (matrixScale != 0.0f) {
                    Path path = this.path;
                    path.reset();
                    PathNode[] nodes = vectorPath.nodes;
                    if (nodes != null) {
                        PathNode.toPath(nodes, path);
                    }
                    Path renderPath = this.renderPath;
                    renderPath.reset();
                    if (vectorPath instanceof VectorClipPath) {
                        // fillType 0 selects winding and any other value selects even-odd.
                        renderPath.setFillType(vectorPath.fillType == 0 ? Path.FillType.WINDING : Path.FillType.EVEN_ODD);
                        renderPath.addPath(path, matrix);
                        canvas.clipPath(renderPath);
                    } else {
                        VectorFullPath fullPath = (VectorFullPath) vectorPath;
                        float trimStart = fullPath.trimStart;
                        if (trimStart != 0.0f || fullPath.trimEnd != 1.0f) {
                            // Keep only the trimmed part of the path, wrapping around its end
                            float trimOffset = fullPath.trimOffset;
                            // Example: trimStart 0.5 with offset 0.6 becomes 0.1. When start ends
                            // up beyond end, both the tail and the head segments are kept.
                            float start = (trimStart + trimOffset) % 1.0f;
                            float end = (fullPath.trimEnd + trimOffset) % 1.0f;
                            if (this.pathMeasure == null) {
                                this.pathMeasure = new PathMeasure();
                            }
                            this.pathMeasure.setPath(path, false);
                            float length = this.pathMeasure.getLength();
                            float startDistance = start * length;
                            float endDistance = end * length;
                            path.reset();
                            if (startDistance > endDistance) {
                                this.pathMeasure.getSegment(startDistance, length, path, true);
                                this.pathMeasure.getSegment(0.0f, endDistance, path, true);
                            } else {
                                this.pathMeasure.getSegment(startDistance, endDistance, path, true);
                            }
                            path.rLineTo(0.0f, 0.0f);
                        }
                        renderPath.addPath(path, matrix);
                        ComplexColor fillColor = fullPath.fillColor;
                        // A path is filled only when it has a shader or a non-zero color.
                        if ((Shader) fillColor.shader != null || fillColor.color != 0) {
                            if (this.fillPaint == null) {
                                this.fillPaint = new Paint(1);
                                this.fillPaint.setStyle(Paint.Style.FILL);
                            }
                            Paint paint = this.fillPaint;
                            Shader shader = (Shader) fillColor.shader;
                            if (shader != null) {
                                // The shader gets the path's matrix so that gradients follow the
                                // transformed outline. fillAlpha 0.5 gives paint alpha 128.
                                shader.setLocalMatrix(matrix);
                                paint.setShader(shader);
                                paint.setAlpha(Math.round(fullPath.fillAlpha * 255.0f));
                            } else {
                                paint.setShader(null);
                                paint.setAlpha(255);
                                int color = fillColor.color;
                                float fillAlpha = fullPath.fillAlpha;
                                PorterDuff.Mode tintMode = TintConstants.defaultTintMode;
                                // The color's alpha is scaled by fillAlpha into the top byte:
                                // 0x80FF0000 with fillAlpha 0.5 becomes 0x40FF0000.
                                paint.setColor(color & 0xffffff | (int) (Color.alpha(color) * fillAlpha) << 24);
                            }
                            paint.setColorFilter(null);
                            renderPath.setFillType(fullPath.fillType == 0 ? Path.FillType.WINDING : Path.FillType.EVEN_ODD);
                            canvas.drawPath(renderPath, paint);
                        }
                        ComplexColor strokeColor = fullPath.strokeColor;
                        if ((Shader) strokeColor.shader != null || strokeColor.color != 0) {
                            if (this.strokePaint == null) {
                                this.strokePaint = new Paint(1);
                                this.strokePaint.setStyle(Paint.Style.STROKE);
                            }
                            Paint paint = this.strokePaint;
                            // Join and cap change only when set, so a null keeps the value left by
                            // an earlier path on this shared paint.
                            Paint.Join join = fullPath.strokeJoin;
                            if (join != null) {
                                paint.setStrokeJoin(join);
                            }
                            Paint.Cap cap = fullPath.strokeCap;
                            if (cap != null) {
                                paint.setStrokeCap(cap);
                            }
                            paint.setStrokeMiter(fullPath.strokeMiter);
                            Shader shader = (Shader) strokeColor.shader;
                            if (shader != null) {
                                shader.setLocalMatrix(matrix);
                                paint.setShader(shader);
                                paint.setAlpha(Math.round(fullPath.strokeAlpha * 255.0f));
                            } else {
                                paint.setShader(null);
                                paint.setAlpha(255);
                                int color = strokeColor.color;
                                float strokeAlpha = fullPath.strokeAlpha;
                                PorterDuff.Mode tintMode = TintConstants.defaultTintMode;
                                paint.setColor(color & 0xffffff | (int) (Color.alpha(color) * strokeAlpha) << 24);
                            }
                            paint.setColorFilter(null);
                            // Example: width 2 with minScale 2 and matrixScale 3 draws a stroke 12
                            // pixels wide.
                            paint.setStrokeWidth(fullPath.strokeWidth * (minScale * matrixScale));
                            canvas.drawPath(renderPath, paint);
                        }
                    }
                }
            }
        }
        canvas.restore();
    }

    public VectorRenderer() {
        this.rootGroup = new VectorGroup();
        this.path = new Path();
        this.renderPath = new Path();
    }

    /**
     * Rebuilds the group tree and copies the sizes and alpha. Paints and the PathMeasure are left
     * null and are created on the first draw.
     */
    public VectorRenderer(VectorRenderer other) {
        this.rootGroup = new VectorGroup(other.rootGroup, this.targetsMap);
        this.path = new Path(other.path);
        this.renderPath = new Path(other.renderPath);
        this.baseWidth = other.baseWidth;
        this.baseHeight = other.baseHeight;
        this.viewportWidth = other.viewportWidth;
        this.viewportHeight = other.viewportHeight;
        this.rootAlpha = other.rootAlpha;
        this.rootName = other.rootName;
        String name = other.rootName;
        if (name != null) {
            this.targetsMap.put(name, this);
        }
        this.autoMirrored = other.autoMirrored;
    }
}
