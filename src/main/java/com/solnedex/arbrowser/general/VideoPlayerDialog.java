/*
 * Plays a video from a URL in a non-cancelable full-screen dialog whose controls are built in
 * code: play/pause, stop and close buttons, a seek bar and a "position/duration" label. The
 * constructor picks one of two fixed layouts, loads the URI and starts playback at once;
 * MediaPlayer callbacks then switch the status text and icons. While playing, a background thread
 * copies the current position into the seek bar, and onProgressChanged turns each change into the
 * time label, seeking the video only while the user drags. playing, seeking and stopped are shared
 * by the click handler, the callbacks and that thread; closing sends an empty message to
 * callbackHandler.
 */
package com.solnedex.arbrowser.general;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import util.AngleUtil;

final class VideoPlayerDialog extends Dialog
									implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener{

	
	private Button closeButton;
	private Button playButton;
	private Button stopButton;
	private SeekBar seekBar;
	private TextView timeLabel;
	/**
	 * Total length as "m:ss"; it is set in onPrepared and appended to every label update, and
	 * stays null until the video is prepared.
	 */
	private String durationText;
	private ProgressBar loadingSpinner;
	private TextView loadingText;
	/**
	 * Kept so that Play after Stop can reload the same video, because stopPlayback releases the
	 * player.
	 */
	private Uri videoUri;
	
	protected VideoView videoView;
	
	private Bitmap playIcon, pauseIcon, stopIcon;
	private Drawable closeIcon;
	private Context context;
	private Handler callbackHandler;
	
	 // volatile: set on the UI thread, read by the update thread's loop
	 volatile boolean playing = true;
	 private volatile boolean seeking = false;
	 /**
	  * True after Stop, so that the next Play press reloads videoUri instead of resuming. Only the
	  * UI thread touches it.
	  */
	 private boolean stopped = false;
	 
	 /**
	  * The live updater: a thread keeps looping only while it is the one stored here, so starting
	  * a new one retires the old one.
	  */
	 private volatile Thread updateThread;
	
	/**
	 * callbackHandler, when not null, receives an empty message with what 0 when the user closes
	 * the dialog.
	 */
	public VideoPlayerDialog(final Context context, String videoUrl, Handler callbackHandler,int width, boolean horizontal) {
		super(context,android.R.style.Theme_Translucent_NoTitleBar);
		
		this.context = context;
		this.callbackHandler = callbackHandler;
		
		// Back cannot dismiss the dialog; in this code the close button is the way out, and it
		// also notifies callbackHandler.
		this.setCancelable(false);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		// The icons come from the app's assets; playIcon and pauseIcon swap on the play button to
		// show which action a press will take.
		playIcon = AngleUtil.loadBitmapFromAssets(this.context, "images/play_button.png");
		pauseIcon = AngleUtil.loadBitmapFromAssets(this.context, "images/pause_button.png");
		stopIcon = AngleUtil.loadBitmapFromAssets(this.context, "images/stop_button.png");
		closeIcon = AngleUtil.loadDrawableFromAssets(this.context, "images/close_button_icon.png");
		
		// horizontal selects the larger layout: a centred 600x500 dp video and 75 dp buttons.
		// Otherwise the video fills the width at 230 dp high, with 45 dp buttons. Both layouts
		// stack the same views in the same order.
		if(horizontal)
		{
			RelativeLayout mainDialog = new RelativeLayout(this.context);
			mainDialog.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
			mainDialog.setBackgroundColor(Color.parseColor("#1e1d1d"));
			videoView = new VideoView(this.context);
			RelativeLayout.LayoutParams videoViewParams = new RelativeLayout.LayoutParams((int)dipToPx(600), (int)dipToPx(500));
			videoViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			videoViewParams.setMargins(0, (int)dipToPx(30), 0, 0);
			videoView.setLayoutParams(videoViewParams);
			
			videoView.setDrawingCacheBackgroundColor(Color.parseColor("#181818"));
			videoView.setDrawingCacheEnabled(true);
			// Ids 1 to 5 let the RelativeLayout BELOW rules chain each view under the previous
			// one; those rules can only point at a view through its id.
			videoView.setId(1);
			mainDialog.addView(videoView);
			
			// Artificial time line
			timeLabel = new TextView(this.context);
			 RelativeLayout.LayoutParams timeLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			 timeLabelParams.setMargins(0,(int)dipToPx(8), 0, 0);
			 timeLabelParams.addRule(RelativeLayout.BELOW, videoView.getId());
			 timeLabelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			 timeLabel.setLayoutParams(timeLabelParams);
			 timeLabel.setText("");
			 timeLabel.setTextColor(Color.WHITE);
			 timeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(16));
			 timeLabel.setId(2);
			 mainDialog.addView(timeLabel);
			 
			 seekBar = new SeekBar(this.context);
			 RelativeLayout.LayoutParams seekBarParams = new RelativeLayout.LayoutParams((int)dipToPx(300),RelativeLayout.LayoutParams.WRAP_CONTENT);
			 seekBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			 seekBarParams.setMargins(0, (int)dipToPx(10), 0, 0);
			 seekBarParams.addRule(RelativeLayout.BELOW,timeLabel.getId());
			 seekBar.setLayoutParams(seekBarParams);
			 seekBar.setId(3);
			 mainDialog.addView(seekBar);
			
			// Buttons holder
			 LinearLayout buttonsHolder = new LinearLayout(this.context);
			 buttonsHolder.setGravity(Gravity.CENTER_HORIZONTAL);
			 buttonsHolder.setOrientation(LinearLayout.HORIZONTAL);
			 RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));	
			 lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			 lp.addRule(RelativeLayout.BELOW, seekBar.getId());
			 lp.setMargins(0, (int)dipToPx(15), 0, 0);
			 buttonsHolder.setLayoutParams(lp);
			 buttonsHolder.setId(4);
			 
			 mainDialog.addView(buttonsHolder);
			 
			 
			 // Play button
			 playButton = new Button(this.context);
			 playButton.setBackgroundDrawable(new BitmapDrawable(playIcon));
			 LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams((int)dipToPx(75),(int)dipToPx(75)));
			 blp.setMargins(0,0,(int)dipToPx(30),0);
			 
			 playButton.setLayoutParams(blp);
			 
			 buttonsHolder.addView(playButton);
			 
			 // Stop Button
			 stopButton = new Button(this.context);
			 stopButton.setBackgroundDrawable(new BitmapDrawable(stopIcon));
			 stopButton.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams((int)dipToPx(75),(int)dipToPx(75))));
			 buttonsHolder.addView(stopButton);
			 
			 
			 // Close button
			 closeButton = new Button(this.context);
			 closeButton.setBackgroundDrawable(closeIcon);
			 RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams((int)dipToPx(40),(int)dipToPx(40)));
			 // The close button is pinned to the parent's top-right corner, outside the vertical
			 // stack.
			 closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			 closeButtonParams.setMargins(0, (int)dipToPx(9),(int)dipToPx(9), 0);
			 closeButton.setLayoutParams(closeButtonParams);
			 mainDialog.addView(closeButton);
			
			 // loading msg Text
			 LinearLayout loadingHolder = new LinearLayout(this.context);
			 loadingHolder.setGravity(Gravity.CENTER);
			 loadingHolder.setOrientation(LinearLayout.HORIZONTAL);
			 RelativeLayout.LayoutParams lhlp = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));	
			 lhlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			 lhlp.setMargins(0, (int)dipToPx(20), 0, 0);
			 lhlp.addRule(RelativeLayout.BELOW, buttonsHolder.getId());
			 
			 loadingHolder.setLayoutParams(lhlp);
			 loadingHolder.setId(5);
			 
			 loadingText = new TextView(this.context);
			 loadingText.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
			 loadingText.setText("Loading..");
			 loadingText.setTextColor(Color.WHITE);
			 loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(19));
			 loadingHolder.addView(loadingText);
			
			 loadingSpinner = new ProgressBar(this.context);
			 loadingSpinner.setIndeterminate(true);
			 loadingSpinner.setLayoutParams(new RelativeLayout.LayoutParams((int) dipToPx(35), (int) dipToPx(35)));
			 loadingHolder.addView(loadingSpinner);
			 
			 mainDialog.addView(loadingHolder);
			 
			 this.setContentView(mainDialog);
		}
		else
		{
			RelativeLayout mainDialog = new RelativeLayout(this.context);
			mainDialog.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
			mainDialog.setBackgroundColor(Color.parseColor("#1e1d1d"));
			videoView = new VideoView(this.context);
			RelativeLayout.LayoutParams videoViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int)dipToPx(230));
			videoViewParams.setMargins((int)dipToPx(20), (int)dipToPx(55), (int)dipToPx(20), 0);
			videoView.setLayoutParams(videoViewParams);
			
			videoView.setDrawingCacheBackgroundColor(Color.parseColor("#181818"));
			videoView.setDrawingCacheEnabled(true);
			videoView.setId(1);
			mainDialog.addView(videoView);
			
			// Artificial time line
			timeLabel = new TextView(this.context);
			 RelativeLayout.LayoutParams timeLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			 timeLabelParams.setMargins(0,(int)dipToPx(8), 0, 0);
			 timeLabelParams.addRule(RelativeLayout.BELOW, videoView.getId());
			 timeLabelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			 timeLabel.setLayoutParams(timeLabelParams);
			 timeLabel.setText("");
			 timeLabel.setTextColor(Color.WHITE);
			 timeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(11));
			 timeLabel.setId(2);
			 mainDialog.addView(timeLabel);
			 
			 seekBar = new SeekBar(this.context);
			 RelativeLayout.LayoutParams seekBarParams = new RelativeLayout.LayoutParams((int)dipToPx(230),RelativeLayout.LayoutParams.WRAP_CONTENT);
			 seekBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			 seekBarParams.setMargins(0, (int)dipToPx(8), 0, 0);
			 seekBarParams.addRule(RelativeLayout.BELOW,timeLabel.getId());
			 seekBar.setLayoutParams(seekBarParams);
			 seekBar.setId(3);
			 mainDialog.addView(seekBar);
			
			// Buttons holder
			 LinearLayout buttonsHolder = new LinearLayout(this.context);
			 buttonsHolder.setGravity(Gravity.CENTER_HORIZONTAL);
			 buttonsHolder.setOrientation(LinearLayout.HORIZONTAL);
			 RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));	
			 lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			 lp.addRule(RelativeLayout.BELOW, seekBar.getId());
			 lp.setMargins(0, (int)dipToPx(15), 0, 0);
			 buttonsHolder.setLayoutParams(lp);
			 buttonsHolder.setId(4);
			 
			 mainDialog.addView(buttonsHolder);
			 
			 
			 // Play button
			 playButton = new Button(this.context);
			 playButton.setBackgroundDrawable(new BitmapDrawable(playIcon));
			 LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams((int)dipToPx(45),(int)dipToPx(45)));
			 blp.setMargins(0,0,(int)dipToPx(15),0);
			 
			 playButton.setLayoutParams(blp);
			 
			 buttonsHolder.addView(playButton);
			 
			 // Stop Button
			 stopButton = new Button(this.context);
			 stopButton.setBackgroundDrawable(new BitmapDrawable(stopIcon));
			 stopButton.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams((int)dipToPx(45),(int)dipToPx(45))));
			 buttonsHolder.addView(stopButton);
			 
			 
			 // Close button
			 closeButton = new Button(this.context);
			 closeButton.setBackgroundDrawable(closeIcon);
			 RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams((int)dipToPx(28),(int)dipToPx(28)));
			 closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			 closeButtonParams.setMargins(0, (int)dipToPx(9),(int)dipToPx(9), 0);
			 closeButton.setLayoutParams(closeButtonParams);
			 mainDialog.addView(closeButton);
			
			 // loading msg Text
			 LinearLayout loadingHolder = new LinearLayout(this.context);
			 loadingHolder.setGravity(Gravity.CENTER);
			 loadingHolder.setOrientation(LinearLayout.HORIZONTAL);
			 RelativeLayout.LayoutParams lhlp = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));	
			 lhlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			 lhlp.setMargins(0, (int)dipToPx(20), 0, 0);
			 lhlp.addRule(RelativeLayout.BELOW, buttonsHolder.getId());
			 
			 loadingHolder.setLayoutParams(lhlp);
			 loadingHolder.setId(5);
			 
			 loadingText = new TextView(this.context);
			 loadingText.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
			 loadingText.setText("Loading..");
			 loadingText.setTextColor(Color.WHITE);
			 loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(12));
			 loadingHolder.addView(loadingText);
			
			 loadingSpinner = new ProgressBar(this.context);
			 loadingSpinner.setIndeterminate(true);
			 loadingSpinner.setLayoutParams(new RelativeLayout.LayoutParams((int) dipToPx(25), (int) dipToPx(25)));
			 loadingHolder.addView(loadingSpinner);
			 
			 mainDialog.addView(loadingHolder);
			 
			 this.setContentView(mainDialog);
		}
		
		
		
		closeButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		
		videoUri = Uri.parse(videoUrl);
		
		videoView.setVideoURI(videoUri);
		
		videoView.requestFocus();
		// Places the video surface above any other regular surface view in the window.
		videoView.setZOrderMediaOverlay(true);
		
		// VideoView prepares asynchronously, so the duration, seek bar range and progress thread
		// are set up later, in onPrepared.
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.start();
		
		// Playback has already been requested, so the button shows pause, and the next press
		// pauses.
		playButton.setBackgroundDrawable(new BitmapDrawable(pauseIcon));
		
	}
	
	@Override
	public final void onClick(View v) {
		if(v == closeButton)
		{
			// Playback and the update thread end with the dialog.
			playing = false;
			videoView.stopPlayback();
			dismiss();
			if(callbackHandler != null)
				callbackHandler.sendEmptyMessage(0);
		}
		else if(v == playButton)
		{ // Play Video
			
			// After Stop the player has been released, so the URI is set again and the spinner
			// stays up until onPrepared restarts the progress thread.
			if(stopped == true)
			{
				videoView.setVideoURI(videoUri);
		
				videoView.requestFocus();
				videoView.setZOrderMediaOverlay(true);
				loadingSpinner.setVisibility(View.VISIBLE);
				loadingText.setVisibility(View.VISIBLE);
				loadingText.setText("Loading..");
				videoView.start();
				stopped = false;
				
				playButton.setBackgroundDrawable(new BitmapDrawable(pauseIcon));
				playing = true;
			}
			else
			{
				// Toggles between resume and pause. Resuming needs a fresh progress thread,
				// because the pause set playing to false and the previous thread ended.
				if(!videoView.isPlaying())
				{
					videoView.start();
					loadingSpinner.setVisibility(View.GONE);
					loadingText.setVisibility(View.VISIBLE);
					loadingText.setText("Playing...");
					playButton.setBackgroundDrawable(new BitmapDrawable(pauseIcon));
					
					startProgressThread();
				}
				else
				{
					if(videoView.isPlaying())
						videoView.canPause();
					playButton.setBackgroundDrawable(new BitmapDrawable(playIcon));
					videoView.pause();
					
					loadingSpinner.setVisibility(View.GONE);
					loadingText.setVisibility(View.VISIBLE);
					loadingText.setText("Paused!");
					// Clearing playing ends the update thread; the resume branch starts a new one.
					playing = false;
				}
			}
		}
		else if(v == stopButton)
		{
			// Stop Video
			videoView.isPlaying();
			try{
				// Cleared before stopPlayback so the update thread stops polling the player that
				// is about to be released.
				playing = false;
				videoView.stopPlayback();
				
				loadingSpinner.setVisibility(View.GONE);
				loadingText.setVisibility(View.INVISIBLE);
			}catch(Exception e) {}
			playButton.setBackgroundDrawable(new BitmapDrawable(playIcon));
			
			// Makes the next Play press reload videoUri; the seek bar stays hidden until
			// onPrepared shows it again.
			stopped = true;
			seekBar.setVisibility(View.INVISIBLE);
		}	
	}

	@Override
	public final void onPrepared(MediaPlayer player) {
		
		// getDuration is in milliseconds, so seek bar progress and getCurrentPosition share that
		// unit. Example: a 95000 ms video gives max 95000 and the label "0:00/1:35".
		seekBar.setMax(videoView.getDuration());
		durationText =  formatTime(videoView.getDuration());
		
		seekBar.setVisibility(View.VISIBLE);
		timeLabel.setText("0:00/"+durationText);
		loadingSpinner.setVisibility(View.GONE);
		loadingText.setVisibility(View.VISIBLE);
		loadingText.setText("Playing...");
		
		startProgressThread();
		
	}
	@Override
	public final boolean onError(MediaPlayer player, int arg1, int arg2) {
	
		Toast.makeText(this.context, "Unable To load Vieo !", Toast.LENGTH_SHORT).show();
		// Returning false leaves the error unhandled, so VideoView goes on with its own error
		// handling after the toast.
		return false;
	}
	@Override
	public final void onCompletion(MediaPlayer player) {
		// stopped is still false here, so the next Play press takes the resume branch in onClick;
		// clearing playing ends the update thread.
		playButton.setBackgroundDrawable(new BitmapDrawable(playIcon));
		playing = false;
		loadingSpinner.setVisibility(View.GONE);
		loadingText.setVisibility(View.INVISIBLE);
	}

	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Fires both for the update thread's setProgress calls and for user drags; the video only
		// moves to the new position during a drag, which seeking flags.
		if(seeking)
			videoView.seekTo(progress);

		// Reaching the end of the bar shows the play icon even before onCompletion arrives.
		if(progress == seekBar.getMax())
			playButton.setBackgroundDrawable(new BitmapDrawable(playIcon));

		// The label shows the player's actual position rather than progress. Example: a position
		// of 65000 ms with durationText "3:20" gives "1:05/3:20".
		String timeSheet = formatTime(videoView.getCurrentPosition());

		timeSheet += "/";

		timeSheet += this.durationText;
		timeLabel.setText(timeSheet);

	}
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		// The update thread leaves the bar alone while the user drags, so it does not fight the drag.
		seeking = true;
		
	}
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		seeking = false;
	}
	
	private void startProgressThread(){
		// playing is set before the thread starts so the first loop check passes, and updateThread
		// is assigned before start() so the identity test matches.
		playing = true;
		final VideoPlayerDialog dialog = this;
		// Copies the playback position into the seek bar, except while the user drags it, until
		// playing turns false or a newer thread replaces this one. Read errors are ignored and
		// the loop simply tries again.
		updateThread = new Thread(new Runnable() {

			@Override
			public final void run() {
				while(dialog.playing && dialog.updateThread == Thread.currentThread())
				{
					try{
						if(!dialog.seeking)
							dialog.seekBar.setProgress(dialog.videoView.getCurrentPosition());
					}catch(Exception e) { }
						
				}
			}});
		
		updateThread.start();
	}
	
	/**
	 * Converts milliseconds to "m:ss", with minutes unbounded. ms/1000 is integer division, so
	 * fractions of a second are dropped: 1999 gives "0:01", 65000 gives "1:05" and 3600000 gives
	 * "60:00".
	 */
	private static String formatTime(int ms)
    {
    	// /1000 = sec  
        int totalsec=0;
        int min =0;
        int sec=0;
		
    	try{ 
    		totalsec = Math.round(ms/1000);
    		min =totalsec/60;
            sec =totalsec%60;
    	}
    	catch(Exception e){}
    
		// Seconds below 10 get a leading zero; minutes are never padded.
		return (sec < 10 ? ""+String.valueOf(min)+":0"+String.valueOf(sec):""+String.valueOf(min)+":"+ String.valueOf(sec) );
    }
	/**
	 * Converts density-independent pixels to whole pixels for the current screen, so at density
	 * 2.0, 30 dp gives 60 px; callers cast the float to int.
	 */
	private float dipToPx(float dipValue) {
        return Math.round(TypedValue.applyDimension(
        		TypedValue.COMPLEX_UNIT_DIP,
        		dipValue,
       			this.context.getResources().getDisplayMetrics()));
	}
	private float spToPx(float spValue){
		// Like dipToPx, but also scaled by the user's font size setting; setTextSize takes it
		// with COMPLEX_UNIT_PX.
		return Math.round(TypedValue.applyDimension(
        		TypedValue.COMPLEX_UNIT_SP,
        		spValue,
        		this.context.getResources().getDisplayMetrics()));
	}

}
