/*
 * Supplies the rows of a list of POIaction entries, pairing each action with an icon and a text
 * label shown in an ActionItemView. The ten icons are read from the app's assets once in the
 * constructor and shared by every row. Each getView call reads the action type at that position,
 * picks the icon and label, and writes both into a new or recycled row view. Count, item and id
 * come straight from the backing list.
 */
package com.solnedex.arbrowser.general;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import util.AngleUtil;

final class PoiListAdapter extends BaseAdapter {
   private Context context;
   /**
    * These defaults are always replaced by the constructor's arguments; the values go to each new
    * row as sp for text and dp for icons.
    */
   private int textSize=10;	
   private int iconSize=16;
   /**
    * getCount and getView read this list on every call, so they see changes made to the same list
    * object.
    */
   private ArrayList<POIaction> actions;
   private Drawable audioIcon; 
   private Drawable mailIcon;
   private Drawable facebookIcon;
   private Drawable callIcon; 
   private Drawable smsIcon;
   private Drawable twitterIcon;
   private Drawable videoIcon;
   private Drawable urlIcon;
   private Drawable mapIcon; 
   private Drawable pictureIcon;
   
   public PoiListAdapter(final Context context, final ArrayList<POIaction> actions, final int textSize, final int iconSize) { 
          super();
          this.context=context;
          this.actions=actions;
          this.textSize=textSize;
          this.iconSize=iconSize;
          // Load icons
          audioIcon = AngleUtil.loadDrawableFromAssets(this.context, "images/aud.png");
          mailIcon = AngleUtil.loadDrawableFromAssets(this.context, "images/mail.png");
          facebookIcon = AngleUtil.loadDrawableFromAssets(this.context, "images/fb.png");
          callIcon = AngleUtil.loadDrawableFromAssets(this.context, "images/call.png");
          smsIcon = AngleUtil.loadDrawableFromAssets(this.context, "images/sms.png");
          twitterIcon = AngleUtil.loadDrawableFromAssets(this.context, "images/tw.png");
          videoIcon = AngleUtil.loadDrawableFromAssets(this.context, "images/vid.png");
          urlIcon = AngleUtil.loadDrawableFromAssets(this.context, "images/url.png");
          mapIcon = AngleUtil.loadDrawableFromAssets(this.context, "images/map.png");
          pictureIcon = AngleUtil.loadDrawableFromAssets(this.context, "images/pic.png");
   } 
   
   /**
    * Per-call holder for the chosen icon and label; its defaults of no icon and an empty label are
    * what a row shows when the action type matches none of the cases.
    */
   final class ActionRow {
      Drawable icon = null; 
      String label = ""; 
   }
   
   @Override
   public final View getView(final int position, final View convertView, final ViewGroup parent) { 
          // A (reused) view to populate
          ActionItemView actionItemView;
          final ActionRow actionRow = new ActionRow();
          if (convertView == null) {
             actionItemView = new ActionItemView(context,textSize,iconSize);
          } else {
             // A recycled view is cast back to ActionItemView, which holds only while every view
             // this list recycles came from this adapter; both icon and label are overwritten on
             // every call, so nothing from the view's previous row remains.
             actionItemView = (ActionItemView) convertView;
          }
          switch (actions.get(position).getCurrentSetAction()) {
             case POIaction.AUDIO_ACTION: actionRow.icon = audioIcon;
             actionRow.label = "Play Audio"; 
             break;
             case POIaction.VIDEO_ACTION: actionRow.icon = videoIcon;
             actionRow.label = "Play Video"; 
             break;
             case POIaction.PHONE_ACTION: actionRow.icon = callIcon;
             // Detail values are joined by string concatenation, so a null number, address or URL
             // shows as the text null.
             actionRow.label = "Call: " +actions.get(position).getPhoneNumber(); 
             break;
             case POIaction.WEB_ACTION: actionRow.icon = urlIcon;
             actionRow.label = "Web Page: "+actions.get(position).getWebURL(); 
             break;
             case POIaction.EMAIL_ACTION: actionRow.icon = mailIcon;
             actionRow.label = "Mail: "+actions.get(position).getEmailID(); 
             break;
             case POIaction.SMS_ACTION: actionRow.icon = smsIcon;
             actionRow.label = "SMS: "+actions.get(position).getSmsNumber(); 
             break;
             case POIaction.FACEBOOK_ACTION: actionRow.icon = facebookIcon;
             actionRow.label = "Share on Facebook"; 
             break;
             case POIaction.TWITER_ACTION: actionRow.icon = twitterIcon;
             actionRow.label = "Share on Twitter"; 
             break;
             case POIaction.MAP_DIRECTION_ACTION: actionRow.icon = mapIcon;
             actionRow.label = "Directions to There"; 
             break;
             case POIaction.PICTURE_ACTION: actionRow.icon = pictureIcon;
             actionRow.label = "View Picture"; 
             break;        
        }
        // Set the text and the image
        actionItemView.setIcon(actionRow.icon);
        actionItemView.setLabel(actionRow.label);
        return actionItemView;
   }
   
   public final int getCount() {
          return actions.size();
   }
   
   public final Object getItem(final int position) {
          return actions.get(position);
   }
   
   public final long getItemId(final int position) {
          // Ids are positions, so an entry's id changes if the list is reordered.
          return position;
   }
}
