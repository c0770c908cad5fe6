/*
 * Thin horizontal loading bar that fills a rectangle whose width is the progress percentage of the
 * view width. setWebProgress treats the first report from 1 to 89 as a start: the bar becomes
 * visible and a slow linear climb toward 95 begins. Later reports go through setProgress, which at
 * 95 or above runs the finish: catch up to 95 if needed, then fill to 100 while fading out.
 * Animator updates write progress and redraw, and endListener hides and resets the bar after a
 * finish. Durations are static, so onSizeChanged rescales them for every instance.
 */
package cn.wellalix.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

public class WebProgress extends FrameLayout {
   public Paint paint;
   public int color;
   public int width = 0;
   /**
    * Static, so the value set by the most recent onSizeChanged of any instance applies to all of
    * them.
    */
   public static int progressDuration = 8000;
   public static int finishDuration = 450;
   /**
    * 0 is idle, 1 is set once animate starts an animator, and 2 is set after setWebProgress
    * receives a final value; endListener hides the bar only in state 2.
    */
   public int progressState = 0;
   public boolean started = false;
   public float progress = 0.0F;
   /**
    * The running animator is kept so that a new animate call or a detach can cancel it.
    */
   public Animator animator;
   public int strokeWidth;

   public final void init(Context context) {
      this.paint = new Paint();
      this.color = Color.parseColor("#2483D9");
      this.paint.setAntiAlias(true);
      this.paint.setColor(this.color);
      this.paint.setDither(true);
      this.paint.setStrokeCap(Paint.Cap.SQUARE);
      DisplayMetrics dm = context.getResources().getDisplayMetrics();
      this.width = dm.widthPixels;
      dm = this.getContext().getResources().getDisplayMetrics();
      // Converts 3dp to pixels with rounding: at density 2.0, 3*2+0.5 = 6.5, which truncates to 6.
      this.strokeWidth = (int)((float)3 * dm.density + 0.5F);
   }

   public void setWebProgress(int progress) {
      // Reports from 1 to 89 count as loading; 0, negative values and anything from 90 up count as
      // finished.
      if (progress > 0 && progress < 90) {
         if (!this.started) {
            this.started = true;
            this.setVisibility(VISIBLE);
            this.progress = 0.0F;
            this.animate(false);
         }

         // Adds 30 to push the bar ahead. A report of 65 becomes 95, which already starts the
         // finish. A report of 50 becomes 80, which only keeps the bar visible because setProgress
         // does not write progress below 95.
         this.setProgress(progress + 30);
      } else {
         // State 2 is set after setProgress(100) has already started the finish, so the
         // animation's end can then hide the bar.
         this.setProgress(100);
         this.started = false;
         this.progressState = 2;
      }

   }

   public WebProgress(Context context) {
      this(context, (AttributeSet)null);
   }

   public WebProgress(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public WebProgress(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.init(context);
   }

   public ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
         float value = (Float)valueAnimator.getAnimatedValue();
         WebProgress.this.progress = value;
         WebProgress.this.invalidate();
      }
   };
   public AnimatorListenerAdapter endListener = new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
         // A finish set cancelled by a new animate call also ends here. State drops to 0 briefly,
         // and animate sets it back to 1 after starting the replacement.
         if (WebProgress.this.progressState == 2 && WebProgress.this.progress == 100.0F) {
            WebProgress.this.setVisibility(GONE);
            WebProgress.this.progress = 0.0F;
            WebProgress.this.setAlpha(1.0F);
         }

         WebProgress.this.progressState = 0;
      }
   };

   public final void animate(boolean finish) {
      float endProgress = (float)(finish ? 100 : 95);
      ValueAnimator anim = null;
      float left;
      if (this.animator != null && this.animator.isStarted()) {
         this.animator.cancel();
      }

      if (this.progress == 0.0F) {
         this.progress = 1.0E-8F;
      }

      this.setAlpha(1.0F);
      if (!finish) {
         anim = ValueAnimator.ofFloat(this.progress, endProgress);
         // Duration scales with the distance still to climb: from 0, left = 1 - 0 - 0.05 = 0.95,
         // so reaching 95 takes 0.95 * 8000 = 7600 ms.
         left = 1.0F - this.progress / 100.0F;
         left -= 0.05F;
         anim.setInterpolator(new LinearInterpolator());
         anim.setDuration((long)(left * (float)progressDuration));
         anim.addUpdateListener(this.updateListener);
         anim.start();
         this.animator = anim;
      } else {
         ObjectAnimator alphaAnim = null;
         Animator animatorSet = null;
         ValueAnimator endAnim = null;
         // The catch-up leg runs only below 95. From 50, left = 0.45, giving 0.45 * 450 = 202 ms.
         // The DecelerateInterpolator set below replaces the linear one.
         if (this.progress < 95.0F) {
            anim = ValueAnimator.ofFloat(this.progress, 95.0F);
            left = 1.0F - this.progress / 100.0F;
            left -= 0.05F;
            anim.setInterpolator(new LinearInterpolator());
            anim.setDuration((long)(left * (float)finishDuration));
            anim.setInterpolator(new DecelerateInterpolator());
            anim.addUpdateListener(this.updateListener);
         }

         // The fade and the 95-to-100 fill run together. The fade animates the "alpha" property by
         // name, so it drives this view's setAlpha.
         alphaAnim = ObjectAnimator.ofFloat(this, "alpha", new float[]{1.0F, 0.0F});
         alphaAnim.setDuration(630L);
         endAnim = ValueAnimator.ofFloat(95.0F, 100.0F);
         endAnim.setDuration(500L);
         endAnim.addUpdateListener(this.updateListener);
         AnimatorSet endSet = new AnimatorSet();
         endSet.playTogether(new Animator[]{alphaAnim, endAnim});
         if (anim != null) {
            AnimatorSet sequence = new AnimatorSet();
            // When both exist, the catch-up leg plays first and the fade-and-fill set follows it.
            sequence.play(endSet).after(anim);
            animatorSet = sequence;
         } else {
            animatorSet = endSet;
         }

         // Only finish animations carry endListener, so a cancelled climb never resets the bar.
         animatorSet.addListener(this.endListener);
         animatorSet.start();
         this.animator = animatorSet;
      }

      this.progressState = 1;
   }

   @Override
   public void onDraw(Canvas canvas) {
   }

   @Override
   public void dispatchDraw(Canvas canvas) {
      // The rectangle spans progress percent of the current width: at 1080 px and progress 50, it
      // is 540 px wide and fills the full height.
      canvas.drawRect(0.0F, 0.0F, (float)this.getWidth() * (this.progress / 100.0F), (float)this.getHeight(), this.paint);
   }

   @Override
   public void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      // Cancels on detach so update callbacks stop writing to a view that is off screen.
      if (this.animator != null && this.animator.isStarted()) {
         this.animator.cancel();
         this.animator = null;
      }

   }

   @Override
   public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int widthMode = MeasureSpec.getMode(widthMeasureSpec);
      int widthSize = MeasureSpec.getSize(widthMeasureSpec);
      int heightMode = MeasureSpec.getMode(heightMeasureSpec);
      int heightSize = MeasureSpec.getSize(heightMeasureSpec);
      // Under wrap_content the height becomes
      // strokeWidth.
      if (widthMode == MeasureSpec.AT_MOST) {
         DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
         // Under wrap_content, the width is capped at the screen width.
         widthSize = Math.min(widthSize, dm.widthPixels);
      }

      if (heightMode == MeasureSpec.AT_MOST) {
         heightSize = this.strokeWidth;
      }

      this.setMeasuredDimension(widthSize, heightSize);
   }

   @Override
   public void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      this.width = this.getMeasuredWidth();
      DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
      // Narrower bars get proportionally shorter durations: at half the screen width,
      // progressDuration becomes 4000 ms and finishDuration becomes 225 ms.
      if (this.width >= dm.widthPixels) {
         finishDuration = 450;
         progressDuration = 8000;
      } else {
         float diff = (float)this.width / (float)dm.widthPixels;
         progressDuration = (int)(8000.0F * diff);
         finishDuration = (int)(diff * 450.0F);
      }

   }

   public void setColor(int color) {
      this.color = color;
      this.paint.setColor(color);
   }

   public void setColor(String color) {
      this.setColor(Color.parseColor(color));
   }

   public void setProgress(int progress) {
      this.setProgress((float)progress);
   }

   public void setProgress(float progress) {
      // While idle, a final value just hides the bar with no animation.
      if (this.progressState == 0 && progress >= 100.0F) {
         this.setVisibility(GONE);
      } else {
         if (this.getVisibility() == GONE) {
            this.setVisibility(VISIBLE);
         }

         // Reaching 95 starts the finish unless a final value has already been recorded.
         if (progress >= 95.0F && this.progressState != 2) {
            this.animate(true);
         }
      }

   }
}
