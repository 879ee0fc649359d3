/*
 * Holds the display settings of one POI's label: a logo, a title, a description, and the font
 * type, size and color of each text. Setters and getters only store and return fields, with no
 * checks on the values. POIManager reads the logo resource and, when it is nonzero and the bitmap
 * is still null, decodes it once and stores it back through setLabellogoBitmap.
 */
package com.solnedex.arbrowser.general;

import android.graphics.Bitmap;
import android.graphics.Typeface;

public class POIlabel {

   /**
    * Zero means no logo resource, so POIManager skips decoding.
    */
   private int logoResource = 0;
   /**
    * Stays null until set; once non-null, POIManager stops decoding, so a later
    * setLabelLogoResource does not replace an already decoded logo.
    */
   private Bitmap logoBitmap = null;

   private String title = "";
   private String description = "";

   private Typeface titleFontType = null;

   /**
    * Size -1 and null color or typeface are the starting values until a setter replaces them.
    */
   private int titleFontSize = -1;
   private String titleFontColor = null;

   private Typeface descriptionFontType = null;
   private int descriptionFontSize = -1;
   private String descriptionFontColor = null;

   public void setLabelLogoResource(int labelLogoRes) {
      logoResource = labelLogoRes;
   }

   public void setLabelTitle(String POITitle) {
      title = POITitle;
   }

   public void setLabelDescription(String POIDescription) {
      description = POIDescription;
   }

   public void setLabelTitleFontType(Typeface fontTypeTitle) {
      titleFontType = fontTypeTitle;
   }

   public void setLabelTitleFontSize(int fontSizeTitle) {
      titleFontSize = fontSizeTitle;
   }

   public void setLabelTitleFontColor(String fontColorTitle) {
      titleFontColor = fontColorTitle;
   }

   public void setLabelDescriptionFontType(Typeface fontTypeDescription) {
      descriptionFontType = fontTypeDescription;
   }

   public void setLabelDescriptionFontColor(String fontColorDescription) {
      descriptionFontColor = fontColorDescription;
   }

   public void setLabelDescriptionFontSize(int fontSizeDescription) {
      descriptionFontSize = fontSizeDescription;
   }

   /**
    * Passing null lets POIManager decode the logo resource again on its next update.
    */
   public void setLabellogoBitmap(Bitmap labellogoBitmap) {
      this.logoBitmap = labellogoBitmap;
   }

   public Bitmap getLabellogoBitmap() {
      return logoBitmap;
   }

   public int getLabelDescriptionFontSize() {
      return descriptionFontSize;
   }

   public String getLabelDescriptionFontColor() {
      return descriptionFontColor;
   }

   public Typeface getLabelDescriptionFontType() {
      return descriptionFontType;
   }

   public String getLabelTitleFontColor() {
      return titleFontColor;
   }

   public int getLabelTitleFontSize() {
      return titleFontSize;
   }

   public String getLabelTitle() {
      return title;
   }

   public String getLabelDescription() {
      return description;
   }

   public int getLabelLogoResource() {
      return logoResource;
   }

   public Typeface getLabelTitleFontType() {
      return titleFontType;
   }
}
