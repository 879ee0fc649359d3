/*
 * Shows a label for the selected point of interest inside a FrameLayout and, on request, a detail
 * list whose rows launch actions through ActionManager. There are three tabs. Tab 0 is a portrait
 * label at the bottom edge. Tabs 1 and 2 are landscape strips on the left and right edges, with
 * rotated text and icons. The constructor builds every label and list tree up front, and
 * showPanel, showDetail, hidePanel and hideDetail attach or detach them in the container. The
 * flags popupShowing, detailShowing, selectedPoi, detailPoi and currentTab are shared by all
 * paths. Callers feed selections through showPanel and tab changes through switchTab.
 */
package com.solnedex.arbrowser.general;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import util.AngleUtil;

/**
 * One instance owns the views it builds and adds or removes them in the container passed to its
 * constructor. The video action is the exception: it clears that container completely.
 */
final class PoiPopupPanel {
	
	// variables used in both orientations
    private FrameLayout container;
    /**
     * Source of POI objects by index. getPoi serves the labels, the click areas and the detail
     * header; getPoiList and getLocation serve the share and map actions.
     */
    private POIManager poiManager;
    /**
     * Passed unchanged to showOptionsDialog by the video action. Nothing in this class posts to
     * it.
     */
    private Handler uiHandler;
    /**
     * A constructor tab value equal to this keeps the default tab 0. Any other value is stored in
     * currentTab as given.
     */
    private static int UNSET_TAB = 3;
    /**
     * Plain sp values. setTextSize gets them as pixels from spToPx; the landscape branch raises
     * them to 20 and 17.
     */
    private int titleTextSize = 10;
    private int descriptionTextSize = 8;
    /**
     * The live list behind poiAdapter. showDetail clears and refills it, and the row click
     * handlers index it with the clicked position, so it must always match what the adapter shows.
     */
    private ArrayList<POIaction> poiActions = new ArrayList<POIaction>();
    /**
     * 0 is the portrait label at the bottom edge, 1 the landscape strip on the left edge, 2 the
     * strip on the right edge. Every method that attaches, refreshes or hides a view branches on
     * this value.
     */
    private int currentTab = 0;
    /**
     * 1 means expanded and 0 collapsed. The three per-tab flags record each label's own state,
     * while expandState keeps the user's last expand or collapse choice so switchTab can carry it
     * over to the label of the new tab.
     */
    private int topExpanded = 1, middleExpanded = 1, bottomExpanded = 1, expandState = 1;
    /**
     * Fixed at construction. It chooses the dimensions, text sizes and adapter values, and it
     * selects the branch switchTab uses to restore the expand state. Which label shows still
     * depends on currentTab alone.
     */
    private boolean landscape;
    /**
     * popupShowing is true while a label root is attached, detailShowing while a list root is.
     * showPanel and showDetail test both to choose between attaching a view and only refreshing
     * one.
     */
    private boolean popupShowing = false, detailShowing = false;
    /**
     * selectedPoi is the POI index under selection, -1 for none. detailPoi is the POI whose
     * actions the list shows; the share and map rows read it. shownTab and detailTab record the
     * tab a view was attached for.
     */
    private int selectedPoi = -1, detailPoi = -1, detailTab = 0, shownTab = 0;
    /**
     * Cleared while an audio or picture action is running. resumeSelectionHandler sets it back, and
     * showPanel ignores every call until then.
     */
    private boolean selectionEnabled = true;
    /**
     * Gate for opening the detail list from a label click area, set by setCenterPopupEnabled.
     */
    private boolean detailClickable = true;
    /**
     * Assigned at the end of the constructor. The row click listeners read this field only when a
     * row is clicked, and by then it holds the handler.
     */
    private Handler resumeSelectionHandler;
    /**
     * One adapter built over poiActions and shared by all three list views, with
     * orientation-specific numbers passed in the constructor.
     */
    private PoiListAdapter poiAdapter;
    
    // variables for portrait orientation only
    private RelativeLayout topRoot = null;
    private RelativeLayout topLabel;
    private ImageView topIcon, topLogo;
    private TextView topTitle, topDescription;
    private Button topExpandButton, topCollapseButton;
    private LinearLayout topClickArea;
    private ImageView topArrow;
    private RelativeLayout topListRoot;
    private ImageView topListIcon, topListLogo;
    private TextView topListTitle, topListDescription;
    private Button topListCloseButton;
    private ListView topListView;
    private Animation showUpAnimation, hideDownAnimation;
    
    // variables for landscape orientation only
    private RelativeLayout middleRootLayout = null, bottomRootLayout = null;
    private RelativeLayout middleRoot;
    private ImageView middleIcon, middleLogo;
    private RotatedTextView middleTitle, middleDescription;
    private Button middleExpandButton, middleCollapseButton;
    private LinearLayout middleClickArea;
    private RelativeLayout bottomRoot;
    private ImageView bottomIcon, bottomLogo;
    private RotatedTextView bottomTitle, bottomDescription;
    private Button bottomExpandButton, bottomCollapseButton;
    private LinearLayout bottomClickArea;
    private ImageView middleArrow, bottomArrow;
    private RelativeLayout middleListRoot;
    private ImageView middleListIcon, middleListLogo;
    private RotatedTextView middleListTitle, middleListDescription;
    private Button middleListCloseButton;
    private RotatedListView middleListView;
    private RelativeLayout bottomListRoot;
    private ImageView bottomListIcon, bottomListLogo;
    private RotatedTextView bottomListTitle, bottomListDescription;
    private Button bottomListCloseButton;
    private RotatedListView bottomListView;
    private Animation showFromLeftAnimation, hideToLeftAnimation, showFromRightAnimation, hideToRightAnimation;
    
    private Context context;
    
    // external resources
    private ActionManager actionManager;
    /**
     * Bitmap copies sit beside the drawables because the landscape views turn images with
     * AngleUtil.rotateDrawable, which takes a Bitmap, while the portrait views use the drawables
     * as loaded.
     */
    private Drawable arrowDownDrawable;
	private Bitmap arrowDownBitmap;
	private Drawable arrowUpDrawable;
	private Bitmap arrowUpBitmap;
	private Drawable portraitLabelBackground;
	private Drawable landscapeLabelBackground;
	private Drawable portraitPopupBackground;
	private Drawable landscapePopupBackground;
	private Drawable closeIcon;
	private Bitmap requestInfoIcon;
    	
	/**
	 * Loads the images, builds the animations, all three labels and all three detail lists, then
	 * wires their listeners. Nothing is attached to the container here; showPanel and showDetail
	 * do that later, when the fields below are already non-null.
	 */
	public PoiPopupPanel(FrameLayout cont, Context ctx, POIManager manager, Handler handler, int tab, boolean land) {    
        container = cont;
        poiManager = manager;
        context = ctx;
        uiHandler = handler;  
        landscape = land;
        if (tab != UNSET_TAB)
        	currentTab = tab;
        actionManager = new ActionManager(context, landscape);
        
        arrowDownDrawable = AngleUtil.loadDrawableFromAssets(context, "images/arrow_down.png");
		arrowDownBitmap = AngleUtil.loadBitmapFromAssets(context, "images/arrow_down.png");
		arrowUpDrawable = AngleUtil.loadDrawableFromAssets(context, "images/arrow_up.png");
		arrowUpBitmap = AngleUtil.loadBitmapFromAssets(context, "images/arrow_up.png");
		portraitLabelBackground = AngleUtil.loadDrawableFromAssets(context, "images/portrait_label_bg.png");
		landscapeLabelBackground = AngleUtil.loadDrawableFromAssets(context, "images/landscape_label_bg.png");
		portraitPopupBackground = AngleUtil.loadDrawableFromAssets(context, "images/portrait_popup_bg.png");
		landscapePopupBackground = AngleUtil.loadDrawableFromAssets(context, "images/landscape_popup_bg.png");
		closeIcon = AngleUtil.loadDrawableFromAssets(context, "images/close_button_icon.png");
		requestInfoIcon = AngleUtil.loadBitmapFromAssets(context, "images/request_info_icon.png");
        
        // Both branches build the same six view trees and bind the same listeners, so every tab's
        // fields exist in either orientation. They differ only in adapter values, slide distance,
        // text sizes and dp dimensions.
        if (landscape) {
        	poiAdapter = new PoiListAdapter(context, poiActions, 19, 29);
        	// Landscape labels slide 105 dp when they hide or show; portrait labels slide 65 dp.
        	createAnimations(105);
        	// Must come before the build calls, because the builders read titleTextSize and
        	// descriptionTextSize when they size their text views.
        	titleTextSize = 20;
        	descriptionTextSize = 17;
        	// Each number is a dp size or margin matched by position to the builder's parameter
        	// list, so its meaning is found in that signature, not here.
        	buildTopPanel(160, 500, 80, 7, 14, 34, 12, 25, 2, 8, 120, 250, 7, 10, 7, 3, 6, 7, 40, 45);
        	buildMiddlePanel(160, 500, 80, 7, 14, 12, 34, 25, 8, 2, 120, 250, 7, 10, 12, 7, 3, 7, 40, 45);
        	buildBottomPanel(160, 500, 80, 14, 7, 34, 12, 25, 2, 8, 120, 250, 10, 7, 3, 6, 5, 7, 40, 45);
        	buildTopListPanel(500, 500, 90, 120, 475, 80, 10, 17, 40, 13, 2, 13, 15, 0, 12, 14, 6, 0);
        	buildMiddleListPanel(470, 575, 300, 120, 475, 80, 6, 10, 40, 4, 4, 8, 3, 6, 6, 0, 6);
        	buildBottomListPanel(470, 575, 300, 120, 475, 80, 8, 10, 40, 7, 5, 7, 0, 7, 0, 8, 6, 0);
        	bindTopClickListeners();
        	bindMiddleClickListeners();
        	bindBottomClickListeners();	
        	}
        else {
        	poiAdapter = new PoiListAdapter(context, poiActions, 10, 16);
        	createAnimations(65);
        	buildTopPanel(100, 250, 50, 8, 10, 32, 8, 20, 4, 5, 80, 120, 7, 5, 7, 3, 6, 4, 28, 32);
        	buildMiddlePanel(100, 250, 50, 8, 10, 8, 32, 20, 5, 4, 80, 120, 7, 5, 12, 7, 3, 4, 28, 32);
        	buildBottomPanel(100, 250, 50, 10, 8, 32, 8, 20, 4, 5, 80, 120, 5, 5, 3, 6, 5, 4, 28, 32);
        	buildTopListPanel(300, 260, 100, 80, 250, 50, 8, 10, 28, 7, 2, 8, 8, 0, 7, 9, 5, 0);
        	buildMiddleListPanel(250, 300, 10, 70, 250, 47, 7, 8, 28, 2, 1, 4, 6, 1, 4, 2, 5);
        	buildBottomListPanel(250, 300, 10, 70, 250, 47, 8, 5, 28, 3, 2, 4, 4, 1, 6, 7, 5, 0);
        	bindTopClickListeners();
        	bindMiddleClickListeners();
        	bindBottomClickListeners();
        	}

        // Each close button hides the list of the tab that is current at click time, whichever
        // list the button belongs to.
        topListCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideDetail(getCurrentTab());
			} });
        
        middleListCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideDetail(getCurrentTab());
			} });
        
      	bottomListCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideDetail(getCurrentTab());
			} });
      	
      	// Row clicks run the action stored for that entry. The empty check skips the case where
      	// showDetail found no actions. Otherwise position indexes poiActions directly.
      	topListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (!poiActions.isEmpty()) {
		     		  // Removing the list first clears detailShowing, which showPanel requires
		     		  // before it will attach a label again once the action is over.
		     		  hideDetail(getCurrentTab());
		     		  // The switch knows the codes 0 to 9. Any other value matches no case, and
		     		  // the click only closes the list.
		     		  switch (poiActions.get(position).getCurrentSetAction()) {
		     		  case 0: // audio
		     			 // Label updates stay frozen until the action reports back through
		     			 // resumeSelectionHandler.
		     			 selectionEnabled = false;
		     			 // Exceptions from hidePanel are swallowed so the action below still
		     			 // starts.
		     			 try { hidePanel(getCurrentTab()); } catch (Exception e) {};
		     		  	 actionManager.showActionDialog(poiActions.get(position).getAudioURL(), getCurrentTab(), resumeSelectionHandler);
		     			 break;
		     		  case 1: // video
		     			 // Removes every child of the container, including views this class never
		     			 // added, before the video options dialog opens.
		     			 container.removeAllViews();
		     			 actionManager.showOptionsDialog(poiActions.get(position).getVideoURL(), uiHandler, getCurrentTab());
		     			 break;
		     		  case 2: // call phone number
		     		  	 actionManager.callPhone(poiActions.get(position).getPhoneNumber());
		     			 break;
		     		  case 3: // open web URL
		     			 actionManager.openWeb(poiActions.get(position).getWebURL());
		     			 break;
		     		  case 4: // send email
		     			 actionManager.sendEmail(poiActions.get(position).getEmailID(), poiActions.get(position).getEmailSubject(), poiActions.get(position).getEmailMessage());
		     			 break;
		     		  case 5: // send SMS
		     			 actionManager.sendSms(poiActions.get(position).getSmsNumber());
		     			 break;
		     		  case 6: // facebook share
		     			 // detailPoi is the POI that showDetail filled this list for. When it has
		     			 // no label, facebookShare gets empty strings for title and description.
		     			 POI poi = poiManager.getPoiList().get(detailPoi);
		     			 if (poi.getPoiLabelProperty() != null) {
		     				actionManager.facebookShare(poi.getPoiLabelProperty().getLabelTitle(), poi.getPoiLabelProperty().getLabelDescription(), poiActions.get(position).getFaceBookMessage(), poiActions.get(position).getPicturURL());
		     				}
		     			 else {
		     				actionManager.facebookShare("", "", poiActions.get(position).getFaceBookMessage(), poiActions.get(position).getPicturURL());
		     				}
		     			 break;
		     		  case 7: // twitter post
		     			 actionManager.twitterPost(poiActions.get(position).getTwitterMessage());
		     			 break;
		     		  case 8: // open maps
		     			 // Hands over the POI object itself together with the current location
		     			 // from poiManager.
		     			 actionManager.openMaps(poiManager.getPoiList().get(detailPoi), poiManager.getLocation());
		     			 break;	
		     		  case 9: // request picture
	         			 selectionEnabled = false;
	         			 try { hidePanel(getCurrentTab()); } catch (Exception e) {};
		     			 // Runs as an inner task of actionManager and reports back through
		     			 // resumeSelectionHandler, like the audio case.
		     			 actionManager.new getPictureFromWeb(poiActions.get(position).getPicturURL(), getCurrentTab(), resumeSelectionHandler).execute();
		     			 break;
		     		  }
				}} });
      	
      	// Same dispatch as the portrait list, for the left-edge list. A change to the action codes
      	// has to be made in all three row handlers.
      	middleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (!poiActions.isEmpty()) {
		     		  hideDetail(getCurrentTab());
		     		  switch (poiActions.get(position).getCurrentSetAction()) {
		     		  case 0: // audio
		     			 selectionEnabled = false;
		     			 try { hidePanel(getCurrentTab()); } catch (Exception e) {};
		     		  	 actionManager.showActionDialog(poiActions.get(position).getAudioURL(), getCurrentTab(), resumeSelectionHandler);
		     			 break;
		     		  case 1: // video
		     			 container.removeAllViews();
		     			 actionManager.showOptionsDialog(poiActions.get(position).getVideoURL(), uiHandler, getCurrentTab());
		     			 break;
		     		  case 2: // call phone number
		     		  	 actionManager.callPhone(poiActions.get(position).getPhoneNumber());
		     			 break;
		     		  case 3: // open web URL
		     			 actionManager.openWeb(poiActions.get(position).getWebURL());
		     			 break;
		     		  case 4: // send email
		     			 actionManager.sendEmail(poiActions.get(position).getEmailID(), poiActions.get(position).getEmailSubject(), poiActions.get(position).getEmailMessage());
		     			 break;
		     		  case 5: // send SMS
		     			 actionManager.sendSms(poiActions.get(position).getSmsNumber());
		     			 break;
		     		  case 6: // facebook share
		     			 POI poi = poiManager.getPoiList().get(detailPoi);
		     			 if (poi.getPoiLabelProperty() != null) {
		     				actionManager.facebookShare(poi.getPoiLabelProperty().getLabelTitle(), poi.getPoiLabelProperty().getLabelDescription(), poiActions.get(position).getFaceBookMessage(), poiActions.get(position).getPicturURL());
		     				}
		     			 else {
		     				actionManager.facebookShare("", "", poiActions.get(position).getFaceBookMessage(), poiActions.get(position).getPicturURL());
		     				}
		     			 break;
		     		  case 7: // twitter post
		     			 actionManager.twitterPost(poiActions.get(position).getTwitterMessage());
		     			 break;
		     		  case 8: // open maps
		     			 actionManager.openMaps(poiManager.getPoiList().get(detailPoi), poiManager.getLocation());
		     			 break;	
		     		  case 9: // request picture
	         			 selectionEnabled = false;
	         			 try { hidePanel(getCurrentTab()); } catch (Exception e) {};
		     			 actionManager.new getPictureFromWeb(poiActions.get(position).getPicturURL(), getCurrentTab(), resumeSelectionHandler).execute();
		     			 break;
		     		  }
				}} });
      	
      	// Same dispatch again, for the right-edge list.
      	bottomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (!poiActions.isEmpty()) {
		     		  hideDetail(getCurrentTab());
		     		  switch (poiActions.get(position).getCurrentSetAction()) {
		     		  case 0: // audio
		     			 selectionEnabled = false;
		     			 try { hidePanel(getCurrentTab()); } catch (Exception e) {} 
		     		  	 actionManager.showActionDialog(poiActions.get(position).getAudioURL(), getCurrentTab(), resumeSelectionHandler);
		     			 break;
		     		  case 1: // video
		     			 container.removeAllViews();
		     			 actionManager.showOptionsDialog(poiActions.get(position).getVideoURL(), uiHandler, getCurrentTab());
		     			 break;
		     		  case 2: // call phone number
		     		  	 actionManager.callPhone(poiActions.get(position).getPhoneNumber());
		     			 break;
		     		  case 3: // open web URL
		     			 actionManager.openWeb(poiActions.get(position).getWebURL());
		     			 break;
		     		  case 4: // send email
		     			 actionManager.sendEmail(poiActions.get(position).getEmailID(), poiActions.get(position).getEmailSubject(), poiActions.get(position).getEmailMessage());
		     			 break;
		     		  case 5: // send SMS
		     			 actionManager.sendSms(poiActions.get(position).getSmsNumber());
		     			 break;
		     		  case 6: // facebook share
		     			 POI poi = poiManager.getPoiList().get(detailPoi);
		     			 if (poi.getPoiLabelProperty() != null) {
		     				actionManager.facebookShare(poi.getPoiLabelProperty().getLabelTitle(), poi.getPoiLabelProperty().getLabelDescription(), poiActions.get(position).getFaceBookMessage(), poiActions.get(position).getPicturURL());
		     				}
		     			 else {
		     				actionManager.facebookShare("", "", poiActions.get(position).getFaceBookMessage(), poiActions.get(position).getPicturURL());
		     				}
		     			 break;
		     		  case 7: // twitter post
		     			 actionManager.twitterPost(poiActions.get(position).getTwitterMessage());
		     			 break;
		     		  case 8: // open maps
		     			 actionManager.openMaps(poiManager.getPoiList().get(detailPoi), poiManager.getLocation());
		     			 break;	
		     		  case 9: // request picture
	         			 selectionEnabled = false;
	         			 try { hidePanel(getCurrentTab()); } catch (Exception e) {};
		     			 actionManager.new getPictureFromWeb(poiActions.get(position).getPicturURL(), getCurrentTab(), resumeSelectionHandler).execute();
		     			 break;
		     		  }
				}} });	
      	
      	// Any message dispatched to this handler, whatever it holds, turns selection back on.
      	// Because dispatchMessage is overridden, neither a message callback nor handleMessage
      	// runs.
      	resumeSelectionHandler = new Handler() { 
      		@Override  
      		public void dispatchMessage(Message msg) { 
      			selectionEnabled = true;
      		} }; 
	}  
	
	/**
	 * Clears both flags without detaching any view. The next showPanel or showDetail call then
	 * behaves as if nothing were shown.
	 */
	protected final void close() {
		popupShowing = false;
		detailShowing = false;
	}

	/**
	 * Builds the six 200 ms slides used to hide and show labels, each travelling distFromEdge dp.
	 * Fill-after keeps a hidden label at its moved-away offset, and that offset is what leaves a
	 * collapsed label off screen until the matching show slide runs.
	 */
	private void createAnimations(int distFromEdge) {
		// TranslateAnimation takes fromX, toX, fromY, toY. For example, 65 dp at density 2 starts
		// the label 130 px below its resting place and ends it there.
		showUpAnimation = new TranslateAnimation(0.0f, 0.0f, dpToPx(distFromEdge), 0.0f); // animate up from the bottom of screen 
	    showUpAnimation.setDuration(200); // duration in ms
	    showUpAnimation.setFillAfter(true);
	    showUpAnimation.setFillEnabled(true);
	    showUpAnimation.setFillBefore(true);
	    
	    hideDownAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, dpToPx(distFromEdge)); // animate down to the bottom of screen 
	    hideDownAnimation.setDuration(200); // duration in ms
	    hideDownAnimation.setFillAfter(true);
	    hideDownAnimation.setFillEnabled(true);
	    hideDownAnimation.setFillBefore(true);
	    
	    // The left strip (tab 1) enters from a negative x offset, and the right strip (tab 2) uses
	    // the positive offsets below.
	    showFromLeftAnimation = new TranslateAnimation(-dpToPx(distFromEdge), 0.0f, 0.0f, 0.0f); // animate from the left of screen 
	    showFromLeftAnimation.setDuration(200); // duration in ms
	    showFromLeftAnimation.setFillAfter(true);
	    showFromLeftAnimation.setFillEnabled(true);
	    showFromLeftAnimation.setFillBefore(true);
	    
	    hideToLeftAnimation = new TranslateAnimation(0.0f, -dpToPx(distFromEdge), 0.0f, 0.0f); // animate to the left of screen 
	    hideToLeftAnimation.setDuration(200); // duration in ms
	    hideToLeftAnimation.setFillAfter(true);
	    hideToLeftAnimation.setFillEnabled(true);
	    hideToLeftAnimation.setFillBefore(true);
	    
	    showFromRightAnimation = new TranslateAnimation(dpToPx(distFromEdge), 0.0f, 0.0f, 0.0f); // animate from the right of screen 
	    showFromRightAnimation.setDuration(200); // duration in ms
	    showFromRightAnimation.setFillAfter(true);
	    showFromRightAnimation.setFillBefore(true);
	    
	    hideToRightAnimation = new TranslateAnimation(0.0f, dpToPx(distFromEdge), 0.0f, 0.0f); // animate to the right of screen 
	    hideToRightAnimation.setDuration(200); // duration in ms
	    hideToRightAnimation.setFillAfter(true);
	    hideToRightAnimation.setFillEnabled(true);
	    hideToRightAnimation.setFillBefore(true);
	}
	
	/**
	 * Rounds to a whole pixel but returns a float. For example, 65 dp at density 1.5 gives 97.5
	 * from applyDimension, and Math.round makes it 98.
	 */
	private float dpToPx(float dp) { // convert dip to pixels
    	return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
	
	/**
	 * For example, 10 sp at a scaled density of 2 gives 20 pixels, which setTextSize takes with
	 * COMPLEX_UNIT_PX.
	 */
	private float spToPx(float sp) { // convert sp to pixels
    	// Rounds like dpToPx. COMPLEX_UNIT_SP uses the scaled density, so the result follows the
    	// user's font scale setting.
    	return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }
    
    /**
     * Builds the portrait label. A full-screen RelativeLayout holds a fixed-size label pinned
     * bottom centre. The icon sits top-left, the title and description to its right, the collapse
     * button top-right and a transparent expand button bottom-right. The texts start as
     * placeholders until refreshPanelLabels fills them.
     */
    private void buildTopPanel(int labelHeight, int labelWidth, int iconSize, int iconPadLeft, int iconPadTop, int logoPadRight, int logoPadBottom, int arrowSize, int arrowPadRight, int arrowPadBottom, int clickAreaHeight, int clickAreaWidth, int clickAreaPadLeft, int titlePadTop, int clickAreaMarginLeft, int clickAreaMarginTop, int clickAreaMarginRight, int collapseButtonPad, int closeButtonSize, int expandButtonSize) {
    	
    	// create root layout
    	topRoot = new RelativeLayout(context);
    	topRoot.setLayoutParams(new android.view.ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    	  
    	// create top POI label
    	topLabel = new RelativeLayout(context);
    	// With the portrait arguments this label is 250 dp wide and 100 dp tall.
    	RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams((int)dpToPx(labelWidth), (int)dpToPx(labelHeight)); // edit size of background here
    	llp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	llp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	topLabel.setBackgroundDrawable(portraitLabelBackground); 
    	topLabel.setLayoutParams(llp);
    	topRoot.addView(topLabel); 	  
    	 
    	// add icon to label
    	topIcon = new ImageView(context);
     	RelativeLayout.LayoutParams llpTopIcon = new RelativeLayout.LayoutParams((int) dpToPx(iconSize), (int) dpToPx(iconSize));
	    llpTopIcon.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    llpTopIcon.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        llpTopIcon.setMargins((int) dpToPx(iconPadLeft), (int) dpToPx(iconPadTop), 0, 0);
	    topIcon.setLayoutParams(llpTopIcon);
	    // The id lets siblings place themselves relative to this view. It must be set before any
	    // getId call that builds a rule, or the rule receives View.NO_ID.
	    topIcon.setId(1);
	    topLabel.addView(topIcon); 	 
    	
    	// add logo to label
	    topLogo = new ImageView(context);
    	RelativeLayout.LayoutParams llpLogoIcon = new RelativeLayout.LayoutParams(new android.view.ViewGroup.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
	    llpLogoIcon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    llpLogoIcon.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        llpLogoIcon.setMargins(0, 0, (int) dpToPx(logoPadRight), (int) dpToPx(logoPadBottom));
	    topLogo.setLayoutParams(llpLogoIcon);
	    topLabel.addView(topLogo);
	    
	    // add arrow to label
	    topArrow = new ImageView(context);
	    // The arrow gets no image in this method. refreshPanelLabels shows it only for POIs that
	    // have actions.
	    RelativeLayout.LayoutParams llpTopArrow = new RelativeLayout.LayoutParams(new android.view.ViewGroup.LayoutParams((int)dpToPx(arrowSize), (int)dpToPx(arrowSize)));
	    llpTopArrow.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    llpTopArrow.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    llpTopArrow.setMargins(0, 0, (int) dpToPx(arrowPadRight), (int) dpToPx(arrowPadBottom));
	    topArrow.setLayoutParams(llpTopArrow);
	    topLabel.addView(topArrow);
    	
    	// create click area for showing details of POI
    	topClickArea = new LinearLayout(context);
    	// An area right of the icon with no child views; its click listener from
    	// bindTopClickListeners opens the detail list.
    	RelativeLayout.LayoutParams llpClickArea = new RelativeLayout.LayoutParams(new android.view.ViewGroup.LayoutParams((int)dpToPx(clickAreaWidth), (int)dpToPx(clickAreaHeight)));
    	topClickArea.setLayoutParams(llpClickArea);
    	topClickArea.setGravity(Gravity.LEFT);
    	topClickArea.setOrientation(LinearLayout.VERTICAL);
    	llpClickArea.addRule(RelativeLayout.RIGHT_OF, topIcon.getId());
    	llpClickArea.setMargins((int)dpToPx(10), (int)dpToPx(8), 0, 0);
    	topLabel.addView(topClickArea); 
    	
    	// add collapse panel button to label
    	topCollapseButton = new Button(context);
	    RelativeLayout.LayoutParams llpTopCollapseButton = new RelativeLayout.LayoutParams((int) dpToPx(closeButtonSize), (int) dpToPx(closeButtonSize));
	    llpTopCollapseButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    llpTopCollapseButton.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    llpTopCollapseButton.setMargins(0, (int) dpToPx(collapseButtonPad), 0, 0);
	    topCollapseButton.setLayoutParams(llpTopCollapseButton);
	    topCollapseButton.setBackgroundDrawable(arrowDownDrawable);
	    // The id is set here because the title's LEFT_OF rule reads it, even though the button is
	    // added to the label only after the texts.
	    topCollapseButton.setId(21);
      	
      	// add title to label
    	topTitle = new TextView(context);
      	RelativeLayout.LayoutParams llpTitle = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	    llpTitle.setMargins((int) dpToPx(7), (int) dpToPx(titlePadTop), 0, 0);
	    llpTitle.addRule(RelativeLayout.RIGHT_OF, topIcon.getId());
	    // Bounds the title between the icon and the collapse button, so a long title wraps within
	    // its two lines instead of running under the button.
	    llpTitle.addRule(RelativeLayout.LEFT_OF, topCollapseButton.getId());
	    llpTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    
	    topTitle.setLayoutParams(llpTitle);
	    topTitle.setText("title");// POI label title
	    topTitle.setTextColor(Color.WHITE);
	    topTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(titleTextSize));
	    topTitle.setMaxLines(2);
	    topTitle.setId(2);
	    topLabel.addView(topTitle);
    	
		// add description to label
	    topDescription = new TextView(context);
	    RelativeLayout.LayoutParams llpDescription = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	    llpDescription.setMargins((int) dpToPx(7), 0, (int) dpToPx(3), (int) dpToPx(6));
	    llpDescription.addRule(RelativeLayout.RIGHT_OF, topIcon.getId());
	    llpDescription.addRule(RelativeLayout.BELOW, topTitle.getId());
	    
	    topDescription.setLayoutParams(llpDescription);
	    topDescription.setText("descritpion");// POI label description
	    topDescription.setTextColor(Color.WHITE);
	    topDescription.setId(3);
	    topDescription.setMaxLines(3);
	    topDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(descriptionTextSize));
	    topLabel.addView(topDescription);
	    
	    // Added after the texts so it draws above them. The rules only need its id, not its place
	    // among the children.
	    topLabel.addView(topCollapseButton);
     		
      	// create transparent button to click to expand panel
	    topExpandButton = new Button(context);
 		RelativeLayout.LayoutParams llpTopButton = new RelativeLayout.LayoutParams((int) dpToPx(expandButtonSize), (int) dpToPx(expandButtonSize));
 		llpTopButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
 		llpTopButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
 		llpTopButton.setMargins((int) dpToPx(3), 0, 0, (int) dpToPx(3));
 		topExpandButton.setLayoutParams(llpTopButton);
 		topExpandButton.setBackgroundColor(Color.TRANSPARENT);
 		topLabel.addView(topExpandButton); 	
    }
   
    /**
     * Builds the tab 1 label, a strip on the left edge. Its layout is the portrait label turned a
     * quarter: icon top-right, title and description as RotatedTextViews down the strip, collapse
     * button bottom-right and the transparent expand button bottom-left.
     */
    private void buildMiddlePanel(int labelHeight, int labelWidth, int iconSize, int iconPadTop, int iconPadRight, int logoPadLeft, int logoPadBottom, int arrowSize, int arrowPadLeft, int arrowPadBottom, int clickAreaHeight, int clickAreaWidth, int clickAreaPadLeft, int titlePadRight, int clickAreaMarginLeft, int clickAreaMarginTop, int clickAreaMarginRight, int collapseButtonPad, int closeButtonSize, int expandButtonSize) {
    	
    	// create root layout
    	middleRootLayout = new RelativeLayout(context);
    	middleRootLayout.setLayoutParams(new android.view.ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    	
    	// create POI label
    	middleRoot = new RelativeLayout(context);
    	// labelHeight becomes the width and labelWidth the height, so the landscape call makes an
    	// upright strip 160 dp wide and 500 dp tall.
    	RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(new android.view.ViewGroup.LayoutParams((int)dpToPx(labelHeight), (int)dpToPx(labelWidth)));
    	
    	llp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	llp.addRule(RelativeLayout.CENTER_VERTICAL);
    	middleRoot.setBackgroundDrawable(landscapeLabelBackground);
    	middleRoot.setLayoutParams(llp);
    	
    	middleRootLayout.addView(middleRoot);
    	  
		// add icon to label
    	middleIcon = new ImageView(context);
     	RelativeLayout.LayoutParams llpTopIcon = new RelativeLayout.LayoutParams((int) dpToPx(iconSize), (int) dpToPx(iconSize));
	    llpTopIcon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        llpTopIcon.setMargins(0, (int) dpToPx(iconPadTop), (int) dpToPx(iconPadRight), 0);
	    middleIcon.setLayoutParams(llpTopIcon);
	    middleIcon.setId(4);
	    middleRoot.addView(middleIcon); 	
    	
    	// add logo to label
	    middleLogo = new ImageView(context);
	    RelativeLayout.LayoutParams llpLogoIcon = new RelativeLayout.LayoutParams(new android.view.ViewGroup.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
	    llpLogoIcon.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    llpLogoIcon.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        llpLogoIcon.setMargins((int) dpToPx(logoPadLeft), 0, 0, (int) dpToPx(logoPadBottom));
	    middleLogo.setLayoutParams(llpLogoIcon);
	    middleRoot.addView(middleLogo); 
	    
	    // add arrow to label
	    middleArrow = new ImageView(context);
	    RelativeLayout.LayoutParams llpTopArrow = new RelativeLayout.LayoutParams(new android.view.ViewGroup.LayoutParams(new android.view.ViewGroup.LayoutParams((int)dpToPx(arrowSize), (int)dpToPx(arrowSize))));
	    llpTopArrow.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    llpTopArrow.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    llpTopArrow.setMargins((int) dpToPx(arrowPadLeft), 0, 0, (int) dpToPx(arrowPadBottom));
	    middleArrow.setLayoutParams(llpTopArrow);
	    // Images on this strip are turned 90 degrees to match its text; the right-edge strip uses
	    // -90.
	    middleArrow.setBackgroundDrawable(AngleUtil.rotateDrawable(requestInfoIcon, 90));
	    middleRoot.addView(middleArrow);
    	
    	// create click area for showing details of POI
    	middleClickArea = new LinearLayout(context);
    	// Height and width are swapped here too, so the click area is tall and narrow below the
    	// icon.
    	RelativeLayout.LayoutParams llpClickArea = new RelativeLayout.LayoutParams(new android.view.ViewGroup.LayoutParams((int)dpToPx(clickAreaHeight), (int)dpToPx(clickAreaWidth)));
    	middleClickArea.setLayoutParams(llpClickArea);
    	middleClickArea.setGravity(Gravity.RIGHT);
    	middleClickArea.setOrientation(LinearLayout.HORIZONTAL);
    	llpClickArea.addRule(RelativeLayout.BELOW, middleIcon.getId());
    	llpClickArea.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	llpClickArea.setMargins(0, (int)dpToPx(10), (int)dpToPx(8), 0);
    	middleRoot.addView(middleClickArea);   	

    	// add collapse panel button to label
    	middleCollapseButton = new Button(context);
	    RelativeLayout.LayoutParams llpMiddleCollapseButton = new RelativeLayout.LayoutParams((int) dpToPx(closeButtonSize), (int) dpToPx(closeButtonSize));
	    llpMiddleCollapseButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    llpMiddleCollapseButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    llpMiddleCollapseButton.setMargins(0, 0, (int) dpToPx(collapseButtonPad), 0);
	    middleCollapseButton.setLayoutParams(llpMiddleCollapseButton);
	    middleCollapseButton.setBackgroundDrawable(AngleUtil.rotateDrawable(arrowDownBitmap, 90));
	    middleCollapseButton.setId(22);

      	// add title to label
      	middleTitle = new RotatedTextView(context, true);

      	RelativeLayout.LayoutParams llpTitle = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	    llpTitle.setMargins(0, (int) dpToPx(7), (int) dpToPx(titlePadRight), 0);
	    llpTitle.addRule(RelativeLayout.BELOW, middleIcon.getId());
	    // Bounded between the icon and the collapse button along the strip's length, the way the
	    // portrait title is bounded across its width.
	    llpTitle.addRule(RelativeLayout.ABOVE, middleCollapseButton.getId());
	    llpTitle.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    
	    middleTitle.setLayoutParams(llpTitle);
	    middleTitle.setTextColor(Color.WHITE);
	    middleTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(titleTextSize));
	    middleTitle.setId(5);
	    middleTitle.setMaxLines(2);
	    middleRoot.addView(middleTitle);
    	
	    // add description to label
	    middleDescription = new RotatedTextView(context, true);
	    RelativeLayout.LayoutParams llpDescription = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	    llpDescription.setMargins((int) dpToPx(12), (int) dpToPx(7), 0, (int) dpToPx(3));
	    llpDescription.addRule(RelativeLayout.BELOW, middleIcon.getId());
	    // The description is placed beside the title on its left, both starting below the icon.
	    llpDescription.addRule(RelativeLayout.LEFT_OF, middleTitle.getId());
	    
	    middleDescription.setLayoutParams(llpDescription);
	    middleDescription.setTextColor(Color.WHITE);
	    middleDescription.setId(6);
	    middleDescription.setMaxLines(3);
	    middleDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(descriptionTextSize));
	    middleRoot.addView(middleDescription);
	    // Added last so it draws above the texts; the title's ABOVE rule only needs the id set
	    // earlier.
	    middleRoot.addView(middleCollapseButton);
     		
      	// create transparent button to click to expand panel
	    middleExpandButton = new Button(context);
 		RelativeLayout.LayoutParams llpMiddleButton = new RelativeLayout.LayoutParams((int) dpToPx(expandButtonSize), (int) dpToPx(expandButtonSize));
 		llpMiddleButton.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
 		llpMiddleButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
 		llpMiddleButton.setMargins((int) dpToPx(3), 0, 0, (int) dpToPx(2));
 		middleExpandButton.setLayoutParams(llpMiddleButton);
 		middleExpandButton.setBackgroundColor(Color.TRANSPARENT);
 		middleRoot.addView(middleExpandButton); 	
    }
    
	/**
	 * Builds the tab 2 label, a strip on the right edge that mirrors the left one. The icon is
	 * bottom-left, logo and arrow top-right, the collapse button top-left and the expand button
	 * top-right, with images turned -90 degrees.
	 */
	private void buildBottomPanel(int labelHeight, int labelWidth, int iconSize, int iconPadLeft, int iconPadBottom, int logoPadTop, int logoPadRight, int arrowSize, int arrowPadTop, int arrowPadRight, int clickAreaHeight, int clickAreaWidth, int titlePadLeft, int titlePadBottom, int clickAreaMarginLeft, int clickAreaMarginTop, int clickAreaMarginRight, int collapseButtonPad, int closeButtonSize, int expandButtonSize) {
	   
		// create root layout
		bottomRootLayout = new RelativeLayout(context);
		bottomRootLayout.setLayoutParams(new android.view.ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		// create POI label
		bottomRoot = new RelativeLayout(context);
		// Swapped sizes, as in the left strip, give the same 160 by 500 dp upright strip in
		// landscape.
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(new android.view.ViewGroup.LayoutParams((int)dpToPx(labelHeight), (int)dpToPx(labelWidth)));
		
		llp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		llp.addRule(RelativeLayout.CENTER_VERTICAL);
		bottomRoot.setBackgroundDrawable(landscapeLabelBackground);
		bottomRoot.setLayoutParams(llp);
		
		bottomRootLayout.addView(bottomRoot);
		  
		// add icon to label
		bottomIcon = new ImageView(context);
     	RelativeLayout.LayoutParams llpTopIcon = new RelativeLayout.LayoutParams((int) dpToPx(iconSize), (int) dpToPx(iconSize));
	    llpTopIcon.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    llpTopIcon.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        llpTopIcon.setMargins((int) dpToPx(iconPadLeft), 0, 0, (int) dpToPx(iconPadBottom));
	    bottomIcon.setLayoutParams(llpTopIcon);
	    bottomIcon.setId(7);
	    bottomRoot.addView(bottomIcon); 	
		
		// add logo to label
	    bottomLogo = new ImageView(context);
	    RelativeLayout.LayoutParams llpLogoIcon = new RelativeLayout.LayoutParams(new android.view.ViewGroup.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
	    llpLogoIcon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    llpLogoIcon.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        llpLogoIcon.setMargins(0, (int) dpToPx(logoPadTop), (int) dpToPx(logoPadRight), 0);
	    bottomLogo.setLayoutParams(llpLogoIcon);
	    bottomRoot.addView(bottomLogo); 
	    
	    // add arrow to label
	    bottomArrow = new ImageView(context);
	    RelativeLayout.LayoutParams llpTopArrow = new RelativeLayout.LayoutParams(new android.view.ViewGroup.LayoutParams(new android.view.ViewGroup.LayoutParams((int)dpToPx(arrowSize), (int)dpToPx(arrowSize))));
	    llpTopArrow.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    llpTopArrow.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    llpTopArrow.setMargins(0, (int) dpToPx(arrowPadTop), (int) dpToPx(arrowPadRight), 0);
	    bottomArrow.setLayoutParams(llpTopArrow);
	    // topArrow's unrotated icon is set here. buildTopPanel sets none, and this method runs
	    // after it in both constructor branches.
	    topArrow.setBackgroundDrawable(new BitmapDrawable(requestInfoIcon));
	    bottomArrow.setBackgroundDrawable(AngleUtil.rotateDrawable(requestInfoIcon, -90));
	    bottomRoot.addView(bottomArrow);
		
		// create click area for showing details of POI
		bottomClickArea = new LinearLayout(context);
		RelativeLayout.LayoutParams llpClickArea = new RelativeLayout.LayoutParams(new android.view.ViewGroup.LayoutParams((int)dpToPx(clickAreaHeight), (int)dpToPx(clickAreaWidth)));
		bottomClickArea.setLayoutParams(llpClickArea);
		bottomClickArea.setGravity(Gravity.LEFT);
		bottomClickArea.setOrientation(LinearLayout.HORIZONTAL);
		// The click area sits above the icon, the mirror of the left strip's area below its icon.
		llpClickArea.addRule(RelativeLayout.ABOVE, bottomIcon.getId());
		llpClickArea.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		llpClickArea.setMargins((int)dpToPx(10), 0, 0, (int)dpToPx(8));
		bottomRoot.addView(bottomClickArea);
		
    	// add collapse panel button to label
    	bottomCollapseButton = new Button(context);
	    RelativeLayout.LayoutParams llpBottomCollapseButton = new RelativeLayout.LayoutParams((int) dpToPx(closeButtonSize), (int) dpToPx(closeButtonSize));
	    llpBottomCollapseButton.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    llpBottomCollapseButton.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    llpBottomCollapseButton.setMargins((int) dpToPx(collapseButtonPad), 0, 0, 0);
	    bottomCollapseButton.setLayoutParams(llpBottomCollapseButton);
	    bottomCollapseButton.setBackgroundDrawable(AngleUtil.rotateDrawable(arrowDownBitmap, -90));
	    bottomCollapseButton.setId(23);
		
      	// add title to label
      	bottomTitle = new RotatedTextView(context, false);

      	RelativeLayout.LayoutParams llpTitle = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	    llpTitle.setMargins((int) dpToPx(titlePadLeft), 0, 0, (int) dpToPx(titlePadBottom));
	    llpTitle.addRule(RelativeLayout.ABOVE, bottomIcon.getId());
	    // The title runs between the collapse button at the top and the icon at the bottom.
	    llpTitle.addRule(RelativeLayout.BELOW, bottomCollapseButton.getId());
	    llpTitle.addRule(RelativeLayout.ALIGN_LEFT);
	    
	    bottomTitle.setLayoutParams(llpTitle);
	    bottomTitle.setText("title");// POI label title
	    bottomTitle.setTextColor(Color.WHITE);
	    bottomTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(titleTextSize));
	    bottomTitle.setMaxLines(2);
	    bottomTitle.setId(8);
	    bottomRoot.addView(bottomTitle);
		
		// add description to label
	    bottomDescription = new RotatedTextView(context, false);
	    RelativeLayout.LayoutParams llpDescription = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	    llpDescription.setMargins(0, (int) dpToPx(3), (int) dpToPx(6), (int) dpToPx(5));
	    llpDescription.addRule(RelativeLayout.ABOVE, bottomIcon.getId());
	    // The description lies to the right of the title, mirroring the left strip's order.
	    llpDescription.addRule(RelativeLayout.RIGHT_OF, bottomTitle.getId());
	    
	    bottomDescription.setLayoutParams(llpDescription);
	    bottomDescription.setText("descritpion");// POI label description
	    bottomDescription.setTextColor(Color.WHITE);
	    bottomDescription.setMaxLines(3);
	    bottomDescription.setId(9);
	    bottomDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(descriptionTextSize));
	    bottomRoot.addView(bottomDescription);
	    bottomRoot.addView(bottomCollapseButton);
     		
      	// create transparent button to click to expand panel
	    bottomExpandButton = new Button(context);
 		RelativeLayout.LayoutParams llpBottomButton = new RelativeLayout.LayoutParams((int) dpToPx(expandButtonSize), (int) dpToPx(expandButtonSize));
 		llpBottomButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
 		llpBottomButton.addRule(RelativeLayout.ALIGN_PARENT_TOP);
 		llpBottomButton.setMargins((int) dpToPx(3), (int) dpToPx(4), 0, 0);
 		bottomExpandButton.setLayoutParams(llpBottomButton);
 		bottomExpandButton.setBackgroundColor(Color.TRANSPARENT);
 		bottomRoot.addView(bottomExpandButton); 	

    }
	
    /**
     * Builds the portrait detail view. A full-screen root holds a popup panel centred below a top
     * margin. The panel has a header with icon, logo, one-line title, description and close
     * button, and a ListView below the header fills the rest.
     */
    private void buildTopListPanel(int listHeight, int listWidth, int listMarginTop, int listHeaderHeight, int listHeaderWidth, int iconSize, int iconPadLeft, int iconPadTop, int closeButtonSize, int closeButtonPadTop, int closeButtonPadRight, int titlePadTop, int listPadLeft, int labelPadTop, int listPadRight, int listPadBottom, int logoPadRight, int headerPadBottom) {
    	topListRoot = new RelativeLayout(context);
    	RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
    	topListRoot.setLayoutParams(llp);
    	
    	// create top POI label
    	RelativeLayout topListLabelPanel = new RelativeLayout(context);
    	RelativeLayout.LayoutParams llpLabel = new RelativeLayout.LayoutParams((int)dpToPx(listWidth), (int)dpToPx(listHeight));        	
    	// The top margin pushes the popup down from the top edge, 100 dp in portrait and 90 in
    	// landscape.
    	llpLabel.setMargins(0, (int)dpToPx(listMarginTop), 0, 0);
    	llpLabel.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	topListLabelPanel.setLayoutParams(llpLabel);
    	topListLabelPanel.setBackgroundDrawable(portraitPopupBackground);
    	topListRoot.addView(topListLabelPanel);
    	   	
    	// create top panel header
    	RelativeLayout topListHeader = new RelativeLayout(context);
    	RelativeLayout.LayoutParams llpPanelHeader = new RelativeLayout.LayoutParams(new android.view.ViewGroup.LayoutParams((int)dpToPx(listHeaderWidth), (int)dpToPx(listHeaderHeight)));        	
    	llpPanelHeader.addRule(RelativeLayout.ALIGN_TOP);
    	llpPanelHeader.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	
    	topListHeader.setLayoutParams(llpPanelHeader);
    	// The list view positions itself BELOW this id, so it must be set before that rule is
    	// built.
    	topListHeader.setId(10);
    	topListLabelPanel.addView(topListHeader);
    	
    	// add icon to label
    	topListIcon = new ImageView(context);
     	RelativeLayout.LayoutParams llpTopIcon = new RelativeLayout.LayoutParams((int) dpToPx(iconSize), (int) dpToPx(iconSize));
	    llpTopIcon.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    llpTopIcon.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        llpTopIcon.setMargins((int) dpToPx(iconPadLeft), (int) dpToPx(iconPadTop), 0, 0);
	    topListIcon.setLayoutParams(llpTopIcon);
	    topListIcon.setId(11);
	    topListHeader.addView(topListIcon); 	 
    	
    	// add logo to label
	    topListLogo = new ImageView(context);
    	RelativeLayout.LayoutParams llpLogoIcon = new RelativeLayout.LayoutParams(new android.view.ViewGroup.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
	    llpLogoIcon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    llpLogoIcon.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        llpLogoIcon.setMargins(0, 0, (int) dpToPx(logoPadRight), (int) dpToPx(0));
	    topListLogo.setLayoutParams(llpLogoIcon);
	    topListHeader.addView(topListLogo);
    	
    	// add close button to label
    	topListCloseButton = new Button(context);
	    RelativeLayout.LayoutParams llpCollapseButton = new RelativeLayout.LayoutParams((int) dpToPx(closeButtonSize), (int) dpToPx(closeButtonSize));
	    llpCollapseButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    llpCollapseButton.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    llpCollapseButton.setMargins(0, (int) dpToPx(closeButtonPadTop), (int) dpToPx(2), 0);
	    topListCloseButton.setLayoutParams(llpCollapseButton);
	    topListCloseButton.setBackgroundDrawable(closeIcon);
	    topListCloseButton.setId(24);
	    
	    // add title to label
    	topListTitle = new TextView(context);
      	RelativeLayout.LayoutParams llpTitle = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	    llpTitle.setMargins((int) dpToPx(7), (int) dpToPx(titlePadTop), 0, 0);
	    llpTitle.addRule(RelativeLayout.RIGHT_OF, topListIcon.getId());
	    // Bounds the one-line title between the icon and the close button.
	    llpTitle.addRule(RelativeLayout.LEFT_OF, topListCloseButton.getId());
	    llpTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    
	    topListTitle.setLayoutParams(llpTitle);
	    topListTitle.setTextColor(Color.WHITE);
	    topListTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(titleTextSize));
	    topListTitle.setMaxLines(1);
	    topListTitle.setId(12);
	    topListHeader.addView(topListTitle);
		
		// add description to label
	    topListDescription = new TextView(context);
	    RelativeLayout.LayoutParams llpDescription = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	    llpDescription.setMargins((int) dpToPx(7), 0, (int) dpToPx(3), (int) dpToPx(2));
	    llpDescription.addRule(RelativeLayout.RIGHT_OF, topListIcon.getId());
	    llpDescription.addRule(RelativeLayout.BELOW, topListTitle.getId());
	    
	    topListDescription.setLayoutParams(llpDescription);
	    topListDescription.setTextColor(Color.WHITE);
	    topListDescription.setId(3);
	    topListDescription.setMaxLines(3);
	    topListDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(descriptionTextSize));
	    topListHeader.addView(topListDescription);
	    topListHeader.addView(topListCloseButton);
		
		// add list view
	    topListView = new ListView(context);
	    RelativeLayout.LayoutParams llpListView = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	    // The list fills the panel under the header, and its margins keep the rows inside the
	    // popup background.
	    llpListView.addRule(RelativeLayout.BELOW, topListHeader.getId());
		llpListView.setMargins((int)dpToPx(listPadLeft), 0, (int)dpToPx(listPadRight), (int)dpToPx(listPadBottom));
		topListView.setLayoutParams(llpListView);
		topListLabelPanel.addView(topListView);
		
		// add adapter to list view
		topListView.setAdapter(poiAdapter);
    }

    /**
     * Builds the tab 1 detail view. The popup sits on the right edge with its header along the
     * right side, and a RotatedListView turned 90 degrees fills the space to the header's left.
     */
    private void buildMiddleListPanel(int listHeight, int listWidth, int listPadRight, int listHeaderWidth, int listHeaderHeight, int iconSize, int iconPadTop, int iconPadRight, int closeButtonSize, int closeButtonPadRight, int closeButtonPadBottom, int titlePadRight, int listViewPadLeft, int listViewPadTop, int listViewPadBottom, int logoPadLeft, int logoPadBottom) {
    	middleListRoot = new RelativeLayout(context);
    	RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
    	middleListRoot.setLayoutParams(llp);
    	
    	
    	// create list label
    	RelativeLayout middleListLabelPanel = new RelativeLayout(context);
    	RelativeLayout.LayoutParams llpLabel = new RelativeLayout.LayoutParams((int)dpToPx(listWidth), (int)dpToPx(listHeight));        	
    	// With the portrait arguments the margin is 10 dp; with the landscape ones it is 300 dp
    	// from the right edge.
    	llpLabel.setMargins(0, 0, (int)dpToPx(listPadRight), 0);
    	llpLabel.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	llpLabel.addRule(RelativeLayout.CENTER_VERTICAL);
    	middleListLabelPanel.setLayoutParams(llpLabel);
    	middleListLabelPanel.setBackgroundDrawable(landscapePopupBackground);
    	middleListRoot.addView(middleListLabelPanel);
    	   	
    	// create main panel header
    	RelativeLayout middleListHeader = new RelativeLayout(context);
    	RelativeLayout.LayoutParams llpPanelHeader = new RelativeLayout.LayoutParams(new android.view.ViewGroup.LayoutParams((int)dpToPx(listHeaderWidth), (int)dpToPx(listHeaderHeight)));        	
    	llpPanelHeader.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	llpPanelHeader.addRule(RelativeLayout.CENTER_VERTICAL);
    	
    	middleListHeader.setLayoutParams(llpPanelHeader);
    	middleListHeader.setId(13);
    	middleListLabelPanel.addView(middleListHeader);
    	
    	// add icon to label
    	middleListIcon = new ImageView(context);
     	RelativeLayout.LayoutParams llpTopIcon = new RelativeLayout.LayoutParams((int) dpToPx(iconSize), (int) dpToPx(iconSize));
	    llpTopIcon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    llpTopIcon.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        llpTopIcon.setMargins(0, (int) dpToPx(iconPadTop), (int) dpToPx(iconPadRight), 0);
	    middleListIcon.setLayoutParams(llpTopIcon);
	    middleListIcon.setId(14);
	    middleListHeader.addView(middleListIcon); 	
    	
    	// add logo to label
	    middleListLogo = new ImageView(context);
	    RelativeLayout.LayoutParams llpLogoIcon = new RelativeLayout.LayoutParams(new android.view.ViewGroup.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
	    llpLogoIcon.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    llpLogoIcon.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        llpLogoIcon.setMargins((int) dpToPx(logoPadLeft), 0, 0, (int) dpToPx(logoPadBottom));
	    middleListLogo.setLayoutParams(llpLogoIcon);
	    middleListHeader.addView(middleListLogo);
    	
    	// add close button to label
    	middleListCloseButton = new Button(context);
	    RelativeLayout.LayoutParams llpCollapseButton = new RelativeLayout.LayoutParams((int) dpToPx(closeButtonSize), (int) dpToPx(closeButtonSize));
	    llpCollapseButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    llpCollapseButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    llpCollapseButton.setMargins(0, 0, (int) dpToPx(closeButtonPadRight), (int) dpToPx(closeButtonPadBottom));
	    middleListCloseButton.setLayoutParams(llpCollapseButton);
	    middleListCloseButton.setBackgroundDrawable(closeIcon);
	    middleListCloseButton.setId(25);
	    
	    // add title to label
    	middleListTitle = new RotatedTextView(context, true);
      	RelativeLayout.LayoutParams llpTitle = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	    llpTitle.setMargins(0, (int) (dpToPx(7)), (int) dpToPx(titlePadRight), 0);
	    llpTitle.addRule(RelativeLayout.BELOW, middleListIcon.getId());
	    llpTitle.addRule(RelativeLayout.ABOVE, middleListCloseButton.getId());
	    llpTitle.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    
	    middleListTitle.setLayoutParams(llpTitle);
	    middleListTitle.setTextColor(Color.WHITE);
	    middleListTitle.setId(15);
	    middleListTitle.setMaxLines(1);
	    middleListTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(titleTextSize));
	    middleListHeader.addView(middleListTitle);
		
		// add description to label
	    middleListDescription = new RotatedTextView(context, true);
	    RelativeLayout.LayoutParams llpDescription = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	    llpDescription.setMargins(0, (int) dpToPx(7), 0, (int) dpToPx(6));
	    llpDescription.addRule(RelativeLayout.BELOW, middleListIcon.getId());
	    llpDescription.addRule(RelativeLayout.LEFT_OF, middleListTitle.getId());
	    
	    middleListDescription.setLayoutParams(llpDescription);
	    middleListDescription.setTextColor(Color.WHITE);
	    middleListDescription.setId(16);
	    middleListDescription.setMaxLines(3);
	    middleListDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(descriptionTextSize));
	    middleListHeader.addView(middleListDescription);
	    middleListHeader.addView(middleListCloseButton);
		
		// add list view
	    middleListView = new RotatedListView(context, 90);
	    RelativeLayout.LayoutParams llpListView = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	    // The list sits to the left of the header instead of below it, because the header runs
	    // down the right side.
	    llpListView.addRule(RelativeLayout.LEFT_OF, middleListHeader.getId());
		llpListView.setMargins((int)dpToPx(listViewPadLeft), (int)dpToPx(listViewPadTop), 0, (int)dpToPx(listViewPadBottom));
		middleListView.setLayoutParams(llpListView);
		middleListLabelPanel.addView(middleListView);

		// add adapter to list view
		middleListView.setAdapter(poiAdapter);
    }
    
    /**
     * Builds the tab 2 detail view, the mirror of tab 1. The popup is aligned left, the header
     * runs down its left side, and a RotatedListView turned -90 degrees fills the space to the
     * header's right.
     */
    private void buildBottomListPanel(int listHeight, int listWidth, int listPadLeft, int listHeaderWidth, int listHeaderHeight, int iconSize, int iconPadLeft, int iconPadBottom, int closeButtonSize, int closeButtonPadLeft, int closeButtonPadTop, int titlePadLeft, int listViewPadLeft, int listViewPadTop, int listViewPadRight, int listViewPadBottom, int logoPadTop, int logoPadRight) {
    	bottomListRoot = new RelativeLayout(context);
    	RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
    	bottomListRoot.setLayoutParams(llp);
    	
    	// create main panel label
    	RelativeLayout bottomListLabelPanel = new RelativeLayout(context);
    	RelativeLayout.LayoutParams llpLabel = new RelativeLayout.LayoutParams((int)dpToPx(listWidth), (int)dpToPx(listHeight));        	
    	llpLabel.setMargins((int)dpToPx(listPadLeft), 0, 0, 0);
    	llpLabel.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	llpLabel.addRule(RelativeLayout.CENTER_VERTICAL);
    	bottomListLabelPanel.setLayoutParams(llpLabel);
    	bottomListLabelPanel.setBackgroundDrawable(landscapePopupBackground);
    	bottomListRoot.addView(bottomListLabelPanel);
    	   	
    	// create main panel header
    	RelativeLayout bottomListHeader = new RelativeLayout(context);
    	RelativeLayout.LayoutParams llpPanelHeader = new RelativeLayout.LayoutParams(new android.view.ViewGroup.LayoutParams((int)dpToPx(listHeaderWidth), (int)dpToPx(listHeaderHeight)));        	
    	llpPanelHeader.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	llpPanelHeader.addRule(RelativeLayout.CENTER_VERTICAL);
    	
    	bottomListHeader.setLayoutParams(llpPanelHeader);
    	bottomListHeader.setId(17);
    	bottomListLabelPanel.addView(bottomListHeader);
    	
    	// add icon to header
    	bottomListIcon = new ImageView(context);
     	RelativeLayout.LayoutParams llpTopIcon = new RelativeLayout.LayoutParams((int) dpToPx(iconSize), (int) dpToPx(iconSize));
	    llpTopIcon.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    llpTopIcon.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        llpTopIcon.setMargins((int) dpToPx(8), 0, 0, (int) dpToPx(iconPadBottom));
	    bottomListIcon.setLayoutParams(llpTopIcon);
	    bottomListIcon.setId(18);
	    bottomListHeader.addView(bottomListIcon); 	
    	
    	// add logo to header
	    bottomListLogo = new ImageView(context);
	    RelativeLayout.LayoutParams llpLogoIcon = new RelativeLayout.LayoutParams(new android.view.ViewGroup.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
	    llpLogoIcon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    llpLogoIcon.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        llpLogoIcon.setMargins(0, (int) dpToPx(logoPadTop), (int) dpToPx(0), 0);
	    bottomListLogo.setLayoutParams(llpLogoIcon);
	    bottomListHeader.addView(bottomListLogo);
    	
    	// add close button to header
    	bottomListCloseButton = new Button(context);
	    RelativeLayout.LayoutParams llpCollapseButton = new RelativeLayout.LayoutParams((int) dpToPx(closeButtonSize), (int) dpToPx(closeButtonSize));
	    llpCollapseButton.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    llpCollapseButton.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    llpCollapseButton.setMargins((int) dpToPx(closeButtonPadLeft), (int) dpToPx(closeButtonPadTop), 0, 0);
	    bottomListCloseButton.setLayoutParams(llpCollapseButton);
	    bottomListCloseButton.setBackgroundDrawable(closeIcon);
	    bottomListCloseButton.setId(27);
	    
	    // add title to header
    	bottomListTitle = new RotatedTextView(context, false);
      	RelativeLayout.LayoutParams llpTitle = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	    llpTitle.setMargins((int) dpToPx(titlePadLeft), (int) (dpToPx(7)), 0, (int) (dpToPx(4)));
	    llpTitle.addRule(RelativeLayout.ABOVE, bottomListIcon.getId());
	    llpTitle.addRule(RelativeLayout.BELOW, bottomListCloseButton.getId());
	    llpTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    
	    bottomListTitle.setLayoutParams(llpTitle);
	    bottomListTitle.setText("title");
	    bottomListTitle.setTextColor(Color.WHITE);
	    bottomListTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(titleTextSize));
	    bottomListTitle.setMaxLines(1);
	    bottomListTitle.setId(19);
	    bottomListHeader.addView(bottomListTitle);
		
		// add description to header
	    bottomListDescription = new RotatedTextView(context, false);
	    RelativeLayout.LayoutParams llpDescription = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	    llpDescription.setMargins(0, (int) dpToPx(3), 0, (int) dpToPx(4));
	    llpDescription.addRule(RelativeLayout.ABOVE, bottomListIcon.getId());
	    llpDescription.addRule(RelativeLayout.RIGHT_OF, bottomListTitle.getId());
	    
	    bottomListDescription.setLayoutParams(llpDescription);
	    bottomListDescription.setText("descritpion");
	    bottomListDescription.setTextColor(Color.WHITE);
	    bottomListDescription.setId(20);
	    bottomListDescription.setMaxLines(3);
	    bottomListDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(descriptionTextSize));
	    bottomListHeader.addView(bottomListDescription);
	    bottomListHeader.addView(bottomListCloseButton);
		
		// add list view to main panel
	    bottomListView = new RotatedListView(context, -90);
	    RelativeLayout.LayoutParams llpListView = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	    llpListView.addRule(RelativeLayout.RIGHT_OF, bottomListHeader.getId());
		llpListView.setMargins((int)dpToPx(listViewPadLeft), (int)dpToPx(listViewPadTop), (int)dpToPx(listViewPadRight), (int)dpToPx(listViewPadBottom));
		bottomListView.setLayoutParams(llpListView);
		bottomListLabelPanel.addView(bottomListView);

		// add adapter to list view
		bottomListView.setAdapter(poiAdapter);
    }
    
    /**
     * Wires the portrait label. The collapse and expand buttons act on whatever tab is current,
     * and the click area opens the detail list for selectedPoi.
     */
    private void bindTopClickListeners() {
        topCollapseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				collapsePanel();
			} });
        
        topExpandButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				expandPanel();
				} });
        
        topClickArea.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// With detailClickable false the click does nothing. A POI without actions also
        		// does nothing. When poiManager returns no POI for selectedPoi, the label is
        		// hidden instead.
        		if (detailClickable) {
	        	   POI poi = poiManager.getPoi(selectedPoi);
	               if (poi != null) {
	            	   if (!poi.getPoiActionList().isEmpty())
	            		   showDetail(selectedPoi);
	               	}
	               else {
	            	   hidePanel(getCurrentTab()); 
	            	   }
        		}} });
    }
    
    /**
     * Same wiring for the left-edge strip. Changes to the click rules have to be made in all three
     * binders.
     */
    private void bindMiddleClickListeners() {
        middleCollapseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				collapsePanel();
			} });
        
        middleExpandButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				expandPanel();
				} });
        
        middleClickArea.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if (detailClickable) {
	        	   POI poi = poiManager.getPoi(selectedPoi);
	               if (poi != null) {
	            	   if (!poi.getPoiActionList().isEmpty())
	            		   showDetail(selectedPoi);
	               	}
	               else {
	            	   hidePanel(getCurrentTab());
	            	   }
	            }} });
    }
    
    /**
     * Same wiring for the right-edge strip.
     */
    private void bindBottomClickListeners() {
    	 bottomCollapseButton.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			collapsePanel();
    		} });
             
    	 bottomExpandButton.setOnClickListener(new View.OnClickListener() {
    	 	@Override
    	 	public void onClick(View v) {
    	 		expandPanel();
    		} });
             
    	 bottomClickArea.setOnClickListener(new View.OnClickListener() {
    		@Override
    	 	public void onClick(View v) {
    			if (detailClickable) {
	 	        	POI poi = poiManager.getPoi(selectedPoi);
	 	        	if (poi != null) {
	 	        		if (!poi.getPoiActionList().isEmpty())
	 	        			showDetail(selectedPoi);
	 	        	}
	 	        	else {
	 	        		hidePanel(getCurrentTab());
	 	        	}
    			}} });
    }
    
    /**
     * Acts only when the current tab's label is collapsed, so a repeated expand does not restart
     * the show slide. It re-enables the controls that collapsePanel disabled, restores the down
     * arrow and slides the label back in.
     */
    private void expandPanel() { // expand POI label to show title and description strings
      	 if (getCurrentTab() == 0 && topExpanded == 0) {
        	 topCollapseButton.setEnabled(true);
        	 topClickArea.setEnabled(true);
        	 topCollapseButton.setBackgroundDrawable(arrowDownDrawable);
        	 topLabel.startAnimation(showUpAnimation);
        	 topExpanded = 1;
        	 expandState = 1;
         }
      	 else if (getCurrentTab() == 1 && middleExpanded == 0) {
         	 middleCollapseButton.setEnabled(true);
         	 middleClickArea.setEnabled(true);
         	 middleCollapseButton.setBackgroundDrawable(AngleUtil.rotateDrawable(arrowDownBitmap, 90));
         	 middleRoot.startAnimation(showFromLeftAnimation);
         	 middleExpanded = 1;
         	 expandState = 1;
      	 }
      	 else if (getCurrentTab() == 2 && bottomExpanded == 0) {
         	 bottomCollapseButton.setEnabled(true);
         	 bottomClickArea.setEnabled(true);
         	 bottomCollapseButton.setBackgroundDrawable(AngleUtil.rotateDrawable(arrowDownBitmap, -90));
         	 bottomRoot.startAnimation(showFromRightAnimation);
         	 bottomExpanded = 1;
         	 expandState = 1;
      	 }
    }

    /**
     * Unlike expandPanel it does not check the current state, so calling it on a collapsed label
     * plays the hide slide again.
     */
    private void collapsePanel() { // collapse POI label to hide POI title and description strings
     	 if (getCurrentTab() == 0) {
         	 topCollapseButton.setBackgroundDrawable(arrowUpDrawable);
             topLabel.startAnimation(hideDownAnimation);
             // Disabled because the slid-away button and click area keep their original touch
             // areas. expandPanel and hidePanel enable them again.
             topCollapseButton.setEnabled(false);
             topClickArea.setEnabled(false);
         	 topExpanded = 0;
         	 expandState = 0;
     	 }
     	 else if (getCurrentTab() == 1) {
     		 middleCollapseButton.setBackgroundDrawable(AngleUtil.rotateDrawable(arrowUpBitmap, 90));
         	 middleRoot.startAnimation(hideToLeftAnimation);
         	 middleCollapseButton.setEnabled(false);
         	 middleClickArea.setEnabled(false);
     		 middleExpanded = 0;
     		 expandState = 0;
     		 }
     	 else if (getCurrentTab() == 2) {
     		 bottomCollapseButton.setBackgroundDrawable(AngleUtil.rotateDrawable(arrowUpBitmap, -90));
         	 bottomRoot.startAnimation(hideToRightAnimation);
         	 bottomCollapseButton.setEnabled(false);
         	 bottomClickArea.setEnabled(false);
     		 bottomExpanded = 0;
     		 expandState = 0;
     		 }
      }
    
    /**
     * Ignored while selectionEnabled is false. With nothing shown it attaches the current tab's
     * label root and fills it. With the label already up it only refreshes the texts, and while
     * the list is up it just records selectedPoi. Texts are refreshed only when expandState is 1,
     * so a collapsed label keeps its old content.
     */
    protected final void showPanel(int poiNum) {  // shows the label panel for the given POI, or hides it when poiNum is -1
    	if (selectionEnabled) {
	    	if (poiNum != -1) { // we have a POI registered as selected 
	    		selectedPoi = poiNum;
	    		int curTab = getCurrentTab();
	    		boolean addView = false;
	    		// Example: a first call with poiNum 4 on tab 0 sets popupShowing, attaches topRoot
	    		// and fills it from POI 4, since expandState starts at 1. A later call with 7 goes
	    		// to the else branch and only refreshes the texts.
	    		if (!popupShowing && !detailShowing) {
	    			if (!popupShowing) {
	    				popupShowing = true;
	    				addView = true;
	    			}
	    			else if (curTab != shownTab) {
	    				shownTab = curTab;
	    				hidePanel(shownTab);
	    				addView = true;
	    			}
		    		if (addView) {
		    			if (curTab == 0) {
		    				// Removing first keeps addView from throwing when the root is still a
		    				// child of the container, for example after close has cleared the
		    				// flags without detaching any view.
		    				container.removeView(topRoot);
				    		container.addView(topRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		    				}
		    			else if (curTab == 1) {
		    				container.removeView(middleRootLayout);
				    		container.addView(middleRootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		    				}
		    			else if (curTab == 2) {
		    				container.removeView(bottomRootLayout);
				    		container.addView(bottomRootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		    				}
		    		}
	    		

		    		if (expandState == 1) {
		    			refreshPanelLabels(poiNum);
		    		}
	    		}	        	
	    		else {
	    			if (popupShowing && !detailShowing && expandState == 1)
	    				refreshPanelLabels(poiNum);
	    		}
	    	}
	    	else {
	    		// A -1 after a real selection hides the current label. Further -1 calls change
	    		// nothing, because selectedPoi is already -1.
	    		if (popupShowing && selectedPoi != -1) 
	    			hidePanel(getCurrentTab());
	    		selectedPoi = poiNum;
	    	}}
    }

    /**
     * Copies the POI's label styling and text into the current tab's label. Missing font settings
     * fall back to orientation defaults: a null typeface gives Typeface.DEFAULT, size -1 the
     * default size, a null colour white. A POI that poiManager cannot find leaves the views
     * untouched.
     */
    private void refreshPanelLabels(int poiNum) {
		if (getCurrentTab() == 0) {
			POI poi = poiManager.getPoi(poiNum);
				if (poi != null) {

	   			POIlabel label = poi.getPoiLabelProperty();
   		  		if (label != null) {
   		  			Typeface type = label.getLabelTitleFontType();
   		  			if (type != null)
   		  				topTitle.setTypeface(type);
   		  			else
   		  				topTitle.setTypeface(Typeface.DEFAULT);
   		  			// Example: size 12 gives spToPx(12). A size of -1 restores the default, 10 sp
   		  			// in portrait or 20 sp in landscape.
   		  			int size = label.getLabelTitleFontSize();
   		  			if (size != -1)
   		  				topTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(size));
   		  			else
   		  				topTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(titleTextSize));
   		  			String color = label.getLabelTitleFontColor();
   		  			if (color != null) {
   		  				int col = -1;
   		  				// parseColor throws on text it cannot read. col then stays -1 and the text
   		  				// keeps whatever colour it had.
   		  				try { col = Color.parseColor(color); }
   		  				catch (Exception e) {};
   		  				if (col != -1)
   		  					topTitle.setTextColor(col);
   		  			}
   		  			else
   		  				topTitle.setTextColor(Color.WHITE);
   		  			Typeface typeLabel = label.getLabelDescriptionFontType();
   		  			if (typeLabel != null)
   		  				topDescription.setTypeface(typeLabel);
   		  			else
   		  				topDescription.setTypeface(Typeface.DEFAULT);
   		  			int sizeLabel = label.getLabelDescriptionFontSize();
   		  			if (sizeLabel != -1)
   		  				topDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(sizeLabel));
   		  			else
   		  				topDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(descriptionTextSize));
   		  			String colorLabel = label.getLabelDescriptionFontColor();
   		  			if (colorLabel != null) {
   		  				int col = -1;
   		  				try { col = Color.parseColor(colorLabel); }
   		  				catch (Exception e) {};
   		  				if (col != -1)
   		  					topDescription.setTextColor(col);
   		  			}
   		  			else
   		  				topDescription.setTextColor(Color.WHITE);
   		  		}
   		  		else {
   		  			topTitle.setTypeface(Typeface.DEFAULT);
   		  			topTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(titleTextSize));
   		  			topTitle.setTextColor(Color.WHITE);
   		  			topDescription.setTypeface(Typeface.DEFAULT);
   		  			topDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(descriptionTextSize));
   		  			topDescription.setTextColor(Color.WHITE);
   		  			}
   		  		
   		  		// A POI without an icon bitmap leaves whatever icon the view already shows; the
   		  		// logo below behaves the same.
   		  		if (poi.getIconBitmap() != null)
   		  			topIcon.setBackgroundDrawable(new BitmapDrawable(poi.getIconBitmap()));
   		  		
	   			POIlabel label2 = poi.getPoiLabelProperty(); 
	   			if (label2 != null) {
	   		  		topTitle.setText(label2.getLabelTitle());
	   		  		topDescription.setText(label2.getLabelDescription());
	   		  		if (label2.getLabellogoBitmap() != null) {
	   		  			topLogo.setBackgroundDrawable(new BitmapDrawable(label2.getLabellogoBitmap()));
	   		  		}	
	   		  	}
	   		  	else { // no label: clear title and description
	   		  		topTitle.setText("");
	   		  		topDescription.setText("");
	   		  	}
	   			
	   			// The arrow shows only when the POI has actions, the same case in which the click
	   			// area opens the list.
	   			if (!poi.getPoiActionList().isEmpty())
	  		  		topArrow.setVisibility(View.VISIBLE);
	  		  	else
	  		  		topArrow.setVisibility(View.INVISIBLE);
   		  	}	
		}
		else if (getCurrentTab() == 1) {
			// The left strip follows the same rules, with icon and logo turned 90 degrees.
			POI poi = poiManager.getPoi(poiNum);
			if (poi != null) {
					POIlabel label = poi.getPoiLabelProperty();
	   		  		if (label != null) {
	   		  		Typeface type = label.getLabelTitleFontType();
	   		  		if (type != null)
	   		  			middleTitle.setTypeface(type);
	   		  		else
	   		  			middleTitle.setTypeface(Typeface.DEFAULT);
	   		  		int size = label.getLabelTitleFontSize();
	   		  		if (size != -1)
	   		  			middleTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(size));
	   		  		else
	   		  			middleTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(titleTextSize));
	   		  		String color = label.getLabelTitleFontColor();
	   		  		if (color != null) {
	   		  			int col = -1;
	   		  			try { col = Color.parseColor(color); } 
	   		  			catch(Exception e) {};
	   		  			if (col != -1)
	   		  				middleTitle.setTextColor(col);
	   		  			}
	   		  		else
	   		  			middleTitle.setTextColor(Color.WHITE);
	   		  		Typeface typeLabel = label.getLabelDescriptionFontType();
	   		  		if (typeLabel != null)
	   		  			middleDescription.setTypeface(typeLabel);
	   		  		else
	   		  			middleDescription.setTypeface(Typeface.DEFAULT);
	   		  		int sizeLabel = label.getLabelDescriptionFontSize();
	   		  		if (sizeLabel != -1)
	   		  			middleDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(sizeLabel));
	   		  		else
	   		  			middleDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(descriptionTextSize));
	   		  		String colorLabel = label.getLabelDescriptionFontColor();
	   		  		if (colorLabel != null) {
	   		  			int col = -1;
	   		  			try { col = Color.parseColor(colorLabel); } 
	   		  			catch(Exception e) {};
	   	    		  	if (col != -1)
	   		  				middleDescription.setTextColor(col);
	   		  		}
	   		  	else
	   		  		middleDescription.setTextColor(Color.WHITE);
	   		  	}
	   		  	else {
	   		  		middleTitle.setTypeface(Typeface.DEFAULT);
	   		  		middleTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(titleTextSize));
	   		  		middleTitle.setTextColor(Color.WHITE);
	   		  		middleDescription.setTypeface(Typeface.DEFAULT);
	   		  		middleDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(descriptionTextSize));
	   		  		middleDescription.setTextColor(Color.WHITE);
	   		  		}
	   		  	
	   		  	if (poi.getIconBitmap() != null)
	   		  		middleIcon.setBackgroundDrawable(AngleUtil.rotateDrawable(poi.getIconBitmap(), 90));
	   		  	
	   		  	POIlabel label2 = poi.getPoiLabelProperty(); 
	   		  	if (label2 != null) {
	   		  		middleTitle.setText(label2.getLabelTitle());
	   		  		middleDescription.setText(label2.getLabelDescription());
	   		  		if (label2.getLabellogoBitmap() != null) {
	   		  			middleLogo.setBackgroundDrawable(AngleUtil.rotateDrawable(label2.getLabellogoBitmap(), 90));
	   		  			}	
	   		  		}
	   		  	else { // no label: clear title and description
	   		  		middleTitle.setText("");
	   		  		middleDescription.setText("");
	   		  		}
	   		  	if (!poi.getPoiActionList().isEmpty())
	  		  		middleArrow.setVisibility(View.VISIBLE);
	  		  	else
	  		  		middleArrow.setVisibility(View.INVISIBLE);
			}
		}
		else if (getCurrentTab() == 2) {
				// The right strip follows the same rules, with images turned -90 degrees.
				POI poi = poiManager.getPoi(poiNum);
				if (poi != null) {
					POIlabel label = poi.getPoiLabelProperty();
	   		  		if (label != null) {
		   		  		Typeface type = label.getLabelTitleFontType(); // set font type of label header
		   		  		if (type != null)
		   		  			bottomTitle.setTypeface(type);
		   		  		else
		   		  			bottomTitle.setTypeface(Typeface.DEFAULT);
		   		  		int size = label.getLabelTitleFontSize(); // set font size of label header
		   		  		if (size != -1)
		   		  			bottomTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(size));
		   		  		else
		   		  			bottomTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(titleTextSize));
		   		  		String color = label.getLabelTitleFontColor(); // set font color of label header
		   		  		if (color != null) {
		   		  			int col = -1;
		   		  			try { col = Color.parseColor(color); } 
		   		  			catch(Exception e) {};
		   		  			if (col != -1)
		   		  				bottomTitle.setTextColor(col);
		   		  			}
		   		  		else
		   		  			bottomTitle.setTextColor(Color.WHITE);
		   		  		Typeface typeLabel = label.getLabelDescriptionFontType(); // set font type of label description
		   		  		if (typeLabel != null)
		   		  			bottomDescription.setTypeface(typeLabel);
		   		  		else
		   		  			bottomDescription.setTypeface(Typeface.DEFAULT);
		   		  		int sizeLabel = label.getLabelDescriptionFontSize(); // set font size of label description
		   		  		if (sizeLabel != -1)
		   		  			bottomDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(sizeLabel));
		   		  		else
		   		  			bottomDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(descriptionTextSize));
		   		  		String colorLabel = label.getLabelDescriptionFontColor(); // set font color of label description
		   		  		if (colorLabel != null) {
		   		  			int col = -1;
		   		  			try { col = Color.parseColor(colorLabel); } 
		   		  			catch(Exception e) {};
		   	    		  	if (col != -1)
		   		  				bottomDescription.setTextColor(col);
		   		  		}
		   		  		else
		   		  			bottomDescription.setTextColor(Color.WHITE);
	   		  		}
	   		  		else {
	   		  			bottomTitle.setTypeface(Typeface.DEFAULT);
	   		  			bottomTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(titleTextSize));
	   		  			bottomTitle.setTextColor(Color.WHITE);
	   		  			bottomDescription.setTypeface(Typeface.DEFAULT);
	   		  			bottomDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(descriptionTextSize));
	   		  			bottomDescription.setTextColor(Color.WHITE);
	   		  			}
	   		  		
	   		  		if (poi.getIconBitmap() != null)
	   		  			bottomIcon.setBackgroundDrawable(AngleUtil.rotateDrawable(poi.getIconBitmap(), -90));
	   		  		
	   		  		POIlabel label2 = poi.getPoiLabelProperty(); 
	   		  		if (label2 != null) {
	   		  			bottomTitle.setText(label2.getLabelTitle());
	   		  			bottomDescription.setText(label2.getLabelDescription());
	   		  			if (poi.getPoiLabelProperty().getLabellogoBitmap() != null) {
	   		  				bottomLogo.setBackgroundDrawable(AngleUtil.rotateDrawable(label2.getLabellogoBitmap(), -90));
	   		  			}	
	   		  		}
	   		  		else { // no label: clear title and description
	   		  			bottomTitle.setText("");
	   		  			bottomDescription.setText("");
	   		  			}
	   		  		if (!poi.getPoiActionList().isEmpty())
	   		  			bottomArrow.setVisibility(View.VISIBLE);
	   		  		else
	   		  			bottomArrow.setVisibility(View.INVISIBLE);
	   		  	}	
		}
	}
    
    /**
     * Opens the detail list for poiNum on the current tab and fills it. The first call hides the
     * label, which the list replaces. A call while a list is up for another tab swaps the lists.
     * The header then gets the same styling rules as refreshPanelLabels, and poiActions takes the
     * POI's actions.
     */
    protected final void showDetail(int poiNum) {
		int curTab = getCurrentTab();
		detailPoi = poiNum;
		boolean addView = false;
		if (!detailShowing) {
			detailShowing = true;
			addView = true;
			// hidePanel also clears popupShowing. With detailShowing set, showPanel then only
			// records selections and leaves the label alone while the list is open.
			hidePanel(curTab);
		}
		else if (curTab != detailTab) {
			hideDetail(detailTab);
			detailTab = curTab;
			addView = true;
		}
    	if (addView) {
    		if (curTab == 0) {
    			container.addView(topListRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    		}
    		else if (curTab == 1) {
    			container.addView(middleListRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    		}
    		else if (curTab == 2) {
    			container.addView(bottomListRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    		}
    	}
    	// Stays null when curTab is not 0 to 2 or the POI cannot be found; the action list is then
    	// left empty.
    	POI poi = null;
    	if (curTab == 0) {
    		poi = poiManager.getPoi(poiNum);
    		if (poi != null) {
    			POIlabel label = poi.getPoiLabelProperty();
    	   		if (label != null) {
    	   			Typeface type = label.getLabelTitleFontType(); // set font type of label header
    	   			if (type != null)
    	   				topListTitle.setTypeface(type);
    	   			else
    	   				topListTitle.setTypeface(Typeface.DEFAULT);
    	   			int size = label.getLabelTitleFontSize(); // set font size of label header
    	   			if (size != -1)
    	   				topListTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(size));
    	   			else
    	   				topListTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(titleTextSize));
    	   			String color = label.getLabelTitleFontColor(); // set font color of label header
    	   			if (color != null) {
    	   				int col = -1;
    	   				try { col = Color.parseColor(color); } 
    	   				catch(Exception e) {};
    	   				if (col != -1)
    	   					topListTitle.setTextColor(col);
    	   			}
    	   			else
    	   				topListTitle.setTextColor(Color.WHITE);
    	   			Typeface typeLabel = label.getLabelDescriptionFontType(); // set font type of label description
    	   			if (typeLabel != null)
    	   				topListDescription.setTypeface(typeLabel);
    	   			else
    	   				topListDescription.setTypeface(Typeface.DEFAULT);
    	   			int sizeLabel = label.getLabelDescriptionFontSize(); // set font size of label description
    	   			if (sizeLabel != -1)
    	   				topListDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(sizeLabel));
    	   			else
    	   				topListDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(descriptionTextSize));
    	   			String colorLabel = label.getLabelDescriptionFontColor(); // set font color of label description
    	   			if (colorLabel != null) {
    	   				int col = -1;
    	   				try { col = Color.parseColor(colorLabel); } 
    	   				catch(Exception e) {};
    	    	  		if (col != -1)
    	   					topListDescription.setTextColor(col);
    	   			}
    	   			else
    	   				topListDescription.setTextColor(Color.WHITE);
    	   			// The logo changes only when the label carries one; otherwise the previous
    	   			// logo stays.
    	   			if (label.getLabellogoBitmap() != null) {
    	   				topListLogo.setBackgroundDrawable(new BitmapDrawable(label.getLabellogoBitmap()));
    	   			}
    	   		}
    	   		else {
    	   			topListTitle.setTypeface(Typeface.DEFAULT);
    	   			topListTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(titleTextSize));
    	   			topListTitle.setTextColor(Color.WHITE);
    	   			topListDescription.setTypeface(Typeface.DEFAULT);
    	   			topListDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(descriptionTextSize));
    	   			topListDescription.setTextColor(Color.WHITE);
    	   		}
    	   		 	
    	   		if (poi.getIconBitmap() != null)
    	   			topListIcon.setBackgroundDrawable(new BitmapDrawable(poi.getIconBitmap()));

    	   		// The label is fetched again here; a missing label clears both texts rather than
    	   		// leaving the previous POI's.
    	   		if (poi.getPoiLabelProperty() != null) {
    	   			topListTitle.setText(poi.getPoiLabelProperty().getLabelTitle());
    	   			topListDescription.setText(poi.getPoiLabelProperty().getLabelDescription());
    	   		}
    	   		else { // no label: clear title and description
    	   			topListTitle.setText("");
    	   			topListDescription.setText("");
    	   		}
    		}
    	}
    	else if (curTab == 1) {
    		poi = poiManager.getPoi(poiNum);
    		if (poi != null) {
    			POIlabel label = poi.getPoiLabelProperty();
    	   		if (label != null) {
    	   			Typeface type = label.getLabelTitleFontType(); // set font type of label header
    	   			if (type != null)
    	   				middleListTitle.setTypeface(type);
    	   			else
    	   				middleListTitle.setTypeface(Typeface.DEFAULT);
    	   			int size = label.getLabelTitleFontSize(); // set font size of label header
    	   			if (size != -1)
    	   				middleListTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(size));
    	   			else
    	   				middleListTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(titleTextSize));
    	   			String color = label.getLabelTitleFontColor(); // set font color of label header
    	   			if (color != null) {
    	   				int col = -1;
    	   				try { col = Color.parseColor(color); } 
    	   				catch(Exception e) {};
    	   				if (col != -1)
    	   					middleListTitle.setTextColor(col);
    	   			}
    	   			else
    	   				middleListTitle.setTextColor(Color.WHITE);
    	   			Typeface typeLabel = label.getLabelDescriptionFontType(); // set font type of label description
    	   			if (typeLabel != null)
    	   				middleListDescription.setTypeface(typeLabel);
    	   			else
    	   				middleListDescription.setTypeface(Typeface.DEFAULT);
    	   			int sizeLabel = label.getLabelDescriptionFontSize(); // set font size of label description
    	   			if (sizeLabel!= -1)
    	   				middleListDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(sizeLabel));
    	   			else
    	   				middleListDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(descriptionTextSize));
    	   			String colorLabel = label.getLabelDescriptionFontColor(); // set font color of label description
    	   			if (colorLabel != null) {
    	   				int col = -1;
    	   				try { col = Color.parseColor(colorLabel); } 
    	   				catch(Exception e) {};
    	    	  		if (col != -1)
    	   					middleListDescription.setTextColor(col);
    	   			}
    	   			else
    	   				middleListDescription.setTextColor(Color.WHITE);
    	   			if (label.getLabellogoBitmap() != null)
    	   				middleListLogo.setBackgroundDrawable(AngleUtil.rotateDrawable(label.getLabellogoBitmap(), 90));
    	   		}
    	   		else {
    	   			middleListTitle.setTypeface(Typeface.DEFAULT);
    	   			middleListTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(titleTextSize));
    	   			middleListTitle.setTextColor(Color.WHITE);
    	   			middleListDescription.setTypeface(Typeface.DEFAULT);
    	   			middleListDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(descriptionTextSize));
    	   			middleListDescription.setTextColor(Color.WHITE);
    	   		}

    	   		if (poi.getIconBitmap() != null)
    	   			middleListIcon.setBackgroundDrawable(AngleUtil.rotateDrawable(poi.getIconBitmap(), 90));
    	   		
    	   		if (poi.getPoiLabelProperty() != null) {
    	   			middleListTitle.setText(poi.getPoiLabelProperty().getLabelTitle());
    	   			middleListDescription.setText(poi.getPoiLabelProperty().getLabelDescription());
    	   		}
    	   		else { // no label: clear title and description
    	   			middleListTitle.setText("");
    	   			middleListDescription.setText("");
    	   			}}}
    	else if (curTab == 2) {
    		poi = poiManager.getPoi(poiNum);
    		if (poi != null) {
	    		POIlabel label = poi.getPoiLabelProperty();
   		  		if (label != null) {
   		  			Typeface type = label.getLabelTitleFontType(); // set font type of label header
   		  			if (type != null)
   		  				bottomListTitle.setTypeface(type);
   		  			else
   		  				bottomListTitle.setTypeface(Typeface.DEFAULT);
   		  			int size = label.getLabelTitleFontSize(); // set font size of label header
   		  			if (size != -1)
   		  				bottomListTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(size));
   		  			else
   		  				bottomListTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(titleTextSize));
   		  			String color = label.getLabelTitleFontColor(); // set font color of label header
   		  			if (color != null) {
   		  				int col = -1;
   		  				try { col = Color.parseColor(color); } 
   		  				catch(Exception e) {};
   		  				if (col != -1)
   		  					bottomListTitle.setTextColor(col);
   		  			}
   		  			else
   		  				bottomListTitle.setTextColor(Color.WHITE);
   		  			Typeface typeLabel = label.getLabelDescriptionFontType(); // set font type of label description
   		  			if (typeLabel != null)
   		  				bottomListDescription.setTypeface(typeLabel);
   		  			else
   		  				bottomListDescription.setTypeface(Typeface.DEFAULT);
   		  			int sizeLabel = label.getLabelDescriptionFontSize(); // set font size of label description
   		  			if (sizeLabel != -1)
   		  				bottomListDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(sizeLabel));
   		  			else
   		  				bottomListDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(descriptionTextSize));
   		  			String colorLabel = label.getLabelDescriptionFontColor(); // set font color of label description
   		  			if (colorLabel != null) {
   		  				int col = -1;
   		  				try { col = Color.parseColor(colorLabel); } 
   		  				catch(Exception e) {};
   	    		  		if (col != -1)
   		  					bottomListDescription.setTextColor(col);
   		  			}
   		  			else
   		  				bottomListDescription.setTextColor(Color.WHITE);
   		  			if (label.getLabellogoBitmap() != null)
   		  				bottomListLogo.setBackgroundDrawable(AngleUtil.rotateDrawable(label.getLabellogoBitmap(), -90));
   		  		}
   		  		else {
   		  			bottomListTitle.setTypeface(Typeface.DEFAULT);
   		  			bottomListTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(titleTextSize));
   		  			bottomListTitle.setTextColor(Color.WHITE);
   		  			bottomListDescription.setTypeface(Typeface.DEFAULT);
   		  			bottomListDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(descriptionTextSize));
   		  			bottomListDescription.setTextColor(Color.WHITE);
   		  			}

   		  		if (poi.getIconBitmap() != null)
   		  			bottomListIcon.setBackgroundDrawable(AngleUtil.rotateDrawable(poi.getIconBitmap(), -90));
   		  		
   		  		if (poi.getPoiLabelProperty() != null) {
   		  			bottomListTitle.setText(poi.getPoiLabelProperty().getLabelTitle());
   		  			bottomListDescription.setText(poi.getPoiLabelProperty().getLabelDescription());
   		  			}
   		  		else { // no label: clear title and description
   		  			bottomListTitle.setText("");
   		  			bottomListDescription.setText("");
   		  			}}}

    		// The list is replaced rather than merged, so no row from the previous POI remains.
    		// notifyDataSetChanged must follow the change for the attached list view to show it.
    		poiActions.clear();
	    	if (poi != null && !poi.getPoiActionList().isEmpty()) {
		    	poiActions.addAll(poi.getPoiActionList());
	    	}
	    	poiAdapter.notifyDataSetChanged();       
    }
     
    /**
     * Detaches the given tab's label and re-enables its collapse button and click area, so a label
     * collapsed before hiding is clickable when it is next attached. popupShowing is cleared for
     * any tab value, and the expand flags keep their values.
     */
    final void hidePanel(int curTab) {
        if (curTab == 0) {
	        topCollapseButton.setEnabled(true);
	        topClickArea.setEnabled(true);
        	container.removeView(topRoot);
        }
        else if (curTab == 1) {
	        middleCollapseButton.setEnabled(true);
	        middleClickArea.setEnabled(true);
        	container.removeView(middleRootLayout);
        }
        else if (curTab == 2) {
	        bottomCollapseButton.setEnabled(true);
	        bottomClickArea.setEnabled(true);
        	container.removeView(bottomRootLayout);
        }
        popupShowing = false;
    }
    
    /**
     * Detaches the given tab's list and clears detailShowing. poiActions and detailPoi keep their
     * values.
     */
    private void hideDetail(int curTab) {
        if (curTab == 0) {
        	container.removeView(topListRoot);
        }
        else if (curTab == 1)
        	container.removeView(middleListRoot);
        else if (curTab == 2) {
        	container.removeView(bottomListRoot);
        }
        detailShowing = false;
    }
    
    /**
     * Moves whatever is shown to the new tab. With the label up it detaches the label, switches,
     * and lets showPanel attach the new one, which works because hidePanel cleared popupShowing.
     * With the list up it does the same through hideDetail and showDetail.
     */
    protected final void switchTab(int newTab) {
    	if (popupShowing) {
    		hidePanel(getCurrentTab());
    		setCurrentTab(newTab);
    		showPanel(selectedPoi);
    		if (landscape) {
	    		// In landscape a remembered collapse is applied to the new tab's label by
	    		// collapsePanel. Otherwise the new tab's collapse button just gets its down arrow
	    		// back.
	    		if (expandState == 0) 
		        	 collapsePanel();
		        else if (expandState == 1) {
		        	if (getCurrentTab() == 0) 
		        		topCollapseButton.setBackgroundDrawable(arrowDownDrawable);
		        	else if (getCurrentTab() == 1) 
		        		middleCollapseButton.setBackgroundDrawable(AngleUtil.rotateDrawable(arrowDownBitmap, 90));
		        	else if (getCurrentTab() == 2) 
		        		bottomCollapseButton.setBackgroundDrawable(AngleUtil.rotateDrawable(arrowDownBitmap, -90));
		        }
    		}
    		else {
	    		// In portrait the label is brought in line only when a per-tab flag differs from
	    		// expandState. For example, expandState 0 with middleExpanded still 1 runs
	    		// collapsePanel on the current tab.
	    		if (expandState != topExpanded || expandState != middleExpanded || expandState != bottomExpanded) {
		    		if (expandState == 0) 
			        	 collapsePanel();
			        else if (expandState == 1) 
			        	 expandPanel();	        
	    		}
    		}
    	}
    	else if (detailShowing) {
    			hideDetail(getCurrentTab());
    			setCurrentTab(newTab);
    			popupShowing = false;
    			showDetail(detailPoi);
    		
    	}
    	else
    		currentTab = newTab;
    }
    
    protected final void setCenterPopupEnabled(boolean enabled) {
    	// Takes effect on the next click of any label's click area; a list that is already open
    	// stays open.
    	detailClickable = enabled;
    }
    
    /**
     * Forwards the id unchanged to actionManager.
     */
    protected final void setFacebookAppId(String fbAppId) {
    	actionManager.setFacebookAppId(fbAppId);
    }
    
    /**
     * Synchronized on this panel, the same lock used by getCurrentTab and isDetailShowing.
     */
    private synchronized void setCurrentTab(int tab) {    	
		currentTab = tab;
	}
	
	private synchronized int getCurrentTab() {
		return currentTab;
	}

	/**
	 * True between showDetail and the next hideDetail or close.
	 */
	protected final synchronized boolean isDetailShowing() {
		return detailShowing;
	}
    
    public final void handleTwitterCallback(Intent intent) {
    	// Forwards the intent unchanged to actionManager.
    	actionManager.handleTwitterCallback(intent);
    }
    
    /**
     * Hands the Twitter consumer key, secret, callback scheme and host to actionManager.
     */
    protected final void setTwitterCredentials(String consumerKey, String consumerSecret, String scheme, String host) {
    	actionManager.twitterAuthorize(consumerKey, consumerSecret, scheme, host);
    }
}
