/*
 * Builds one list row: a square icon followed by a white bold label, laid out side by side and
 * centered vertically. Callers set the sizes once in the constructor and then refill the row with
 * setLabel and setIcon, so an adapter can reuse one instance for different rows.
 */
package com.solnedex.arbrowser.general;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class ActionItemView extends LinearLayout {
   private Context context;
   private TextView labelView; 
   private ImageView iconView;
   
   public ActionItemView(final Context context, final int textSize, final int iconSize) { 
          super(context);
          this.context = context; 
          this.setOrientation(HORIZONTAL);
          this.setGravity(Gravity.CENTER_VERTICAL);
           
          // Add textview to display title
          iconView = new ImageView(context); 
          labelView = new TextView(context);
          labelView.setTextColor(Color.WHITE);
          // The size is converted from sp to pixels and set as pixels.
          labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, this.context.getResources().getDisplayMetrics()))); 
          labelView.setTypeface(null, Typeface.BOLD);
           
          // Calculate layout widths
          LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams((int)dpToPx(iconSize), (int)dpToPx(iconSize));
          iconParams.setMargins((int)dpToPx(10f), (int)dpToPx(5f), 0, (int)dpToPx(5f));
          this.addView(iconView, iconParams);
          LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
          labelParams.setMargins((int)dpToPx(10f), (int)dpToPx(5f), 0, (int)dpToPx(5f));
          this.addView(labelView, labelParams);   
   }
   
   public final void setLabel(final String title) { 
      labelView.setText(title);
   }
   
   public final void setIcon(final Drawable icon) { 
      // The drawable is set as the background, so it is stretched to the icon view's square
      // bounds; a null drawable leaves the icon area blank.
      iconView.setBackgroundDrawable(icon);
   }
   
   /**
    * Rounds to whole pixels but returns a float, so callers still cast to int.
    */
   private float dpToPx(final float dp) {
      // Convert num dp to an equivalent number of pixels
      return Math.round (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
   }
}
