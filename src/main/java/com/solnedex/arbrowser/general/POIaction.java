package com.solnedex.arbrowser.general;

/**
 * Holds at most one active action type per POI. A new setter overrides the type but leaves the
 * fields set by earlier actions in place.
 */
public class POIaction {

   /**
    * The action constants are stored as plain ints. -1 means no action has been chosen yet.
    */
   public static final int NO_ACTION_SET = -1;
   public static final int AUDIO_ACTION = 0;
   public static final int VIDEO_ACTION = 1;
   public static final int PHONE_ACTION = 2;
   public static final int WEB_ACTION = 3;
   public static final int EMAIL_ACTION = 4;
   public static final int SMS_ACTION = 5;
   public static final int FACEBOOK_ACTION = 6;
   public static final int TWITER_ACTION = 7;
   public static final int MAP_DIRECTION_ACTION = 8;
   public static final int PICTURE_ACTION = 9;

   /**
    * Stays at NO_ACTION_SET until one of the setters is called. Each setter replaces it.
    */
   private int actionType = NO_ACTION_SET;

   private String audioUrl = "";
   private String videoUrl = "";
   private String phoneNumber = "";
   private String webUrl = "";
   private String emailAddress = "";
   private String emailSubject = "";
   private String emailMessage = "";
   private String smsNumber = "";
   /**
    * Unlike the other strings, the picture URL defaults to null, so callers must check for null
    * rather than empty.
    */
   private String pictureUrl = null;
   private String facebookMessage = "";
   private String twitterMessage = "";

   /**
    * Sets an audio action for the POI. By default no action is set and
    * {@link #getCurrentSetAction()} returns {@link #NO_ACTION_SET}.
    * 
    * @param audioURL
    *           the URL of the audio.
    */
   public void setAudioAction(String audioURL) {
      audioUrl = audioURL;
      actionType = AUDIO_ACTION;
   }

   /**
    * Adds a video action for the POI. See {@link #setAudioAction(String)} for more details.
    * 
    * @param videoURL
    *           the URL of the video.
    */
   public void setVideoAction(String videoURL) {
      videoUrl = videoURL;
      actionType = VIDEO_ACTION;
   }

   /**
    * Adds a phone action for the POI. See {@link #setAudioAction(String)} for more details.
    * 
    * @param parsedPhoneNumber
    *           the phone number.
    */
   public void setPhoneAction(String parsedPhoneNumber) {
      phoneNumber = parsedPhoneNumber;
      actionType = PHONE_ACTION;
   }

   /**
    * Adds a web action for the POI. See {@link #setAudioAction(String)} for more details.
    * 
    * @param webURL
    *           the web URL.
    */
   public void setWebAction(String webURL) {
      webUrl = webURL;
      actionType = WEB_ACTION;
   }

   /**
    * Adds a SMS action for the POI. See {@link #setAudioAction(String)} for more details.
    * 
    * @param parsedPhoneNumber
    *           the phone number.
    */
   public void setSmsAction(String parsedPhoneNumber) {
      smsNumber = parsedPhoneNumber;
      actionType = SMS_ACTION;
   }

   /**
    * Adds a EMail action for the POI. See {@link #setAudioAction(String)} for more detail.
    * 
    * @param eMailAdress
    *           the address of the mail.
    * @param eMailSubjekt
    *           which should be set as subject
    * @param eMailMessage
    *           the message in the body of the mail.
    */
   public void setEmailAction(String eMailAdress, String eMailSubjekt, String eMailMessage) {
      // Values are stored as given. Null is accepted and is returned by the getters unchanged.
      emailAddress = eMailAdress;
      emailSubject = eMailSubjekt;
      emailMessage = eMailMessage;

      actionType = EMAIL_ACTION;
   }

   /**
    * Adds a FacebookAction for the POI.
    * 
    */
   public void setFaceBookAction(String message) {
      actionType = FACEBOOK_ACTION;
      facebookMessage = message;
   }

   /**
    * Adds a TwitterAction for the POI.
    * 
    */
   public void setTwitterAction(String message) {
      twitterMessage = message;
      actionType = TWITER_ACTION;
   }

   /**
    * Adds a mapDirectionAction for the POI.
    * 
    */
   public void setMapDirectionAction(boolean manually) {
      // Only the type is recorded; the argument is not stored.
      actionType = MAP_DIRECTION_ACTION;
   }

   /**
    * Adds a pictureAction for the POI with the picture's url.
    * 
    */
   public void setPictureAction(String picturURL) {
      actionType = PICTURE_ACTION;
      pictureUrl = picturURL;
   }

   public String getFaceBookMessage() {
      return facebookMessage;
   }

   public String getTwitterMessage() {
      return twitterMessage;
   }

   /**
    * Returns the current set POIAction type.
    * @return POIActionType.
    */
   public int getCurrentSetAction() {
      // Compare the result with the *_ACTION constants to pick which getters are meaningful.
      return actionType;
   }

   /**
    * Returns the current set audio URL.
    * @return AudioURL.
    */
   public String getAudioURL() {
      return audioUrl;
   }

   /**
    * Returns the current set video URL.
    * @return videoURL.
    */
   public String getVideoURL() {
      return videoUrl;
   }

   /**
    * Returns the current phone number.
    * @return phoneNumber.
    */
   public String getPhoneNumber() {
      return phoneNumber;
   }

   /**
    * Returns the current web URL.
    * @return webURL.
    */
   public String getWebURL() {
      return webUrl;
   }

   /**
    * Returns the current set e-mail address.
    * @return emailAdress.
    */
   public String getEmailID() {
      return emailAddress;
   }

   /**
    * Returns the current set subject for the e-mail.
    * @return emailSubject.
    */
   public String getEmailSubject() {
      return emailSubject;
   }

   /**
    * Returns the current set e-mail message.
    * @return emailMessage.
    */
   public String getEmailMessage() {
      return emailMessage;
   }

   /**
    * Returns the current set phone number.
    * @return smsNumber
    */
   public String getSmsNumber() {
      return smsNumber;
   }

   /**
    * Get the set picture url as a String.
    * 
    * @return the picture url
    */
   public String getPicturURL() {
      // Null unless setPictureAction has been called.
      return pictureUrl;
   }
}
