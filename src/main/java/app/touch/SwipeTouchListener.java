/*
 * Classifies a touch gesture by raw screen coordinates and forwards it to a GestureListener. A
 * down event records the start point and time and resets the direction to N; the first move fixes
 * the direction from whichever displacement is larger, and later moves whose direction has ordinal
 * 3 or 4 call onMove. The up event calls onUp. Each event is stored in the listener's lastEvent
 * first, and onTouch always returns false.
 */
package app.touch;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import cn.nr19.u.event.OnTouchType;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SwipeTouchListener implements View.OnTouchListener {
    @NotNull
    public GestureListener listener;
    /**
     * Raw coordinates of the press that began the current gesture.
     */
    public float downX;
    public float downY;
    /**
     * Position of the previous move, -1 until a move of this gesture is seen.
     */
    public float lastX;
    public float lastY;
    /**
     * Stays N until the first move of a gesture decides it.
     */
    @NotNull
    public OnTouchType direction;
    public long downTime;
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(@NotNull View v, @NotNull MotionEvent event) {
        Intrinsics.checkNotNullParameter(v, "v");
        Intrinsics.checkNotNullParameter(event, "event");
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        this.listener.lastEvent = event;
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.direction = OnTouchType.N;
                this.downX = rawX;
                this.downY = rawY;
                this.lastX = -1.0F;
                this.lastY = -1.0F;
                this.listener.onDown(v, rawX, rawY);
                this.downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                this.listener.onUp(v, event.getRawX(), event.getRawY());
                // A short touch that barely moved counts as a tap
                boolean isQuick = System.currentTimeMillis() - this.downTime < 200L;
                boolean isStill = Math.abs(event.getRawX() - this.downX) < (float)10 && Math.abs(event.getRawY() - this.downY) < (float)10;
                if (isQuick && isStill) {
                    event.getRawX();
                    event.getRawY();
                    Objects.requireNonNull(this.listener);
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Start minus current: pressing at x 500 and moving to 420 gives dx 80, which
                // means left.
                float dx = this.downX - rawX;
                float dy = this.downY - rawY;
                if (this.direction == OnTouchType.N) {
                    if (this.direction == OnTouchType.N) {
                        // Ties go to the vertical branch, and a first move with no displacement at
                        // all becomes toBottom, because dy 0 is not above 0.
                        if (Math.abs(dx) > Math.abs(dy)) {
                            if (dx > (float)0) {
                                this.direction = OnTouchType.toLeft;
                            } else {
                                this.direction = OnTouchType.toRight;
                            }
                        } else if (dy > (float)0) {
                            this.direction = OnTouchType.toUp;
                        } else {
                            this.direction = OnTouchType.toBottom;
                        }
                    }

                    if (this.direction != OnTouchType.N) {
                        Objects.requireNonNull(this.listener);
                    }
                } else {
                    int ordinal = this.direction.ordinal();
                    if (ordinal != 1 && ordinal != 2) {
                        if (ordinal == 3 || ordinal == 4) {
                            // Passes start y, current y, total travel and the step since the
                            // previous move; lastY is always set here, since the move that fixed
                            // the direction stored it, so 400 then 390 gives a step of 10.
                            this.listener.onMove(v, this.downY, rawY, dy, this.lastY - rawY);
                            Objects.requireNonNull(this.listener);
                        }
                    } else {
                        Objects.requireNonNull(this.listener);
                        Objects.requireNonNull(this.listener);
                    }
                }

                // Stored after handling so the next move can compute its step.
                this.lastX = rawX;
                this.lastY = rawY;
        }

        Objects.requireNonNull(this.listener);
        return false;
    }

    /**
     * Starts in the same state a down event resets to.
     */
    public SwipeTouchListener(@NotNull SwipeTouchListener.GestureListener listener) {
        Intrinsics.checkNotNullParameter(listener, "mListener");
        this.listener = listener;
        this.lastY = -1.0F;
        this.lastX = -1.0F;
        this.direction = OnTouchType.N;
    }

    /**
     * The base methods throw a NullPointerException through throw null, so a subclass must
     * override each one it expects to be called.
     */
    public static class GestureListener {
        @Nullable
        public MotionEvent lastEvent;

        public void onDown(@Nullable View v, float x, float y) {
            throw null;
        }

        public void onUp(@Nullable View v, float x, float y) {
            throw null;
        }

        public void onMove(@Nullable View v, float x1, float x2, float dx, float dy) {
            throw null;
        }
    }
}
