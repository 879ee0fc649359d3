/*
 * Shows a translucent, title-less dialog that streams one audio URI through a MediaPlayer, with
 * play/pause, stop and close buttons. The constructor builds one of three hand-made layouts and
 * then begins asynchronous preparation. buildLayout makes the layout for fullScreen or layoutMode
 * 0, and landscape modes 1 and 2 are built inline. onPrepared starts playback; onClick pauses,
 * resumes, stops, re-prepares or closes; onCompletion resets the controls and onError drops the
 * player. Every state change is repeated per mode, setting statusLabel in the buildLayout layouts
 * and loadingText in the landscape ones, so a new state or mode must update each branch.
 */
package com.solnedex.arbrowser.general;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import util.AngleUtil;

// Dialog with play, stop and close buttons that streams an audio URI
final class AudioPlayerDialog extends Dialog implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, Button.OnClickListener
{
	/**
	 * Released and set to null on close, on error or when setting it up fails, so every later
	 * button press that checks for null is ignored.
	 */
	private MediaPlayer player;
	private Button playButton;
	private Button stopButton;
	private Button closeButton;
	/**
	 * Set by the stop button after stop(). The next play tap then runs prepareAsync again instead
	 * of start(), since a stopped MediaPlayer must be prepared before it can start.
	 */
	private boolean needsPrepare = false;
	/**
	 * Set from prepareAsync() until onPrepared or onError; play taps wait for it, as start() is
	 * invalid while preparing.
	 */
	private boolean preparing = false;
	private Context context;
	/**
	 * 0 selects the portrait layout, 1 landscape-left and 2 landscape-right, and fullScreen takes
	 * priority over it; the constructor builds views only for these three values.
	 */
	private int layoutMode;
	private String mediaUrl;
	/**
	 * Receives an empty message with what 0 when the dialog closes through the close button or the
	 * back key.
	 */
	private Handler completionHandler;
	/**
	 * Created only by buildLayout, so it is set only for fullScreen or layoutMode 0; the landscape
	 * modes use loadingText instead.
	 */
	private TextView statusLabel;
	/**
	 * Created only in layoutMode 1 and 2; the portrait and full-screen code never touch it.
	 */
	private RotatedTextView loadingText;
	private Uri mediaUri;
	/**
	 * Shown while the stream prepares; onPrepared and onCompletion hide it again.
	 */
	private ProgressBar progressBar;
	private boolean fullScreen = false;
	/**
	 * Kept as bitmaps rather than drawables so the landscape modes can rotate them by 90 or -90
	 * degrees with AngleUtil.rotateDrawable each time the play button changes state.
	 */
	private Bitmap playIcon;
	private Bitmap pauseIcon;
	private Bitmap stopIcon;
	private Drawable closeIcon;
	/**
	 * Used by buildLayout; landscapeBackground serves modes 1 and 2.
	 */
	private Drawable portraitBackground;
	private Drawable landscapeBackground;
	
	public AudioPlayerDialog(Context context, String mediaUrl, int layoutMode, Handler completionHandler, boolean fullScreen)
	{
		// The translucent no-title theme lets the screen behind the dialog show around the panel.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		this.mediaUrl = mediaUrl;
		this.layoutMode = layoutMode;
		this.completionHandler = completionHandler;
		this.fullScreen = fullScreen;

		// Must run before any setContentView below, because window features cannot be requested
		// once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// All icons and backgrounds are loaded before any layout is built, since every branch
		// below sets them as button and panel backgrounds.
		this.playIcon = AngleUtil.loadBitmapFromAssets(this.context, "images/play_button.png");
		this.pauseIcon = AngleUtil.loadBitmapFromAssets(this.context, "images/pause_button.png");
		this.stopIcon = AngleUtil.loadBitmapFromAssets(this.context, "images/stop_button.png");
		this.closeIcon = AngleUtil.loadDrawableFromAssets(this.context, "images/close_button_icon.png");
		this.portraitBackground = AngleUtil.loadDrawableFromAssets(this.context, "images/audio_portrait_bg.png");
		this.landscapeBackground = AngleUtil.loadDrawableFromAssets(this.context, "images/audio_landscape_bg.png");
		if (fullScreen)
		{
			// Arguments in buildLayout's order: a panel 260 dp high and 450 dp wide, buttons 40 dp
			// down, 80 dp buttons 30 dp apart, a 40 dp close button 8 dp from top and right, the
			// label row 50 dp below, a 40 dp progress bar and 23 sp text.
			LinearLayout container = buildLayout(260,450,150,40,80,30,40,8,8,50,40,23);
			setContentView(container);
		}
		else if (this.layoutMode==0)
		{
			// Portrait uses the same builder with smaller values: a panel 160 dp high and 250 dp
			// wide, 45 dp buttons 15 dp apart, a 28 dp close button and 12 sp text.
			LinearLayout container = buildLayout(160,250,150,35,45,15,28,5,5,35,25,12);
			setContentView(container);
		}
		else if (this.layoutMode==1)
		{
			// landscape left
	    	LinearLayout container = new LinearLayout(this.context);
	    	// The panel is pushed to the right and centred vertically; the 50 dp right margin on
	    	// layout1 keeps it off the screen edge.
	    	container.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL); 
	    	container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));

	    	// layout1
	    	RelativeLayout layout1 = new RelativeLayout(this.context);
	    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams((int)dpToPx(160),(int)dpToPx(250)));
	    	params.setMargins(0, 0, (int)dpToPx(50), 0);
	    	layout1.setLayoutParams(params);
	    	layout1.setBackgroundDrawable(this.landscapeBackground);
	    	container.addView(layout1);

	    	// layout2
		    LinearLayout layout2 = new LinearLayout(this.context);
		    layout2.setGravity(Gravity.CENTER_VERTICAL);
		    layout2.setOrientation(LinearLayout.VERTICAL);		    
		    RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		    params3.addRule(RelativeLayout.CENTER_VERTICAL);
		    params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		    params3.setMargins(0, 0, (int)dpToPx(35), 0);
		    layout2.setLayoutParams(params3);
		    // RelativeLayout rules refer to siblings by id, so layout2 needs one before layout3 is
		    // placed LEFT_OF it; without an id the rule has nothing to anchor to.
		    layout2.setId(2);
		    layout1.addView(layout2);

        	// audio_play
	        this.playButton = new Button(this.context);
	    	LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams((int)dpToPx(45),(int)dpToPx(45)));
	    	params4.setMargins(0, 0, 0, (int)dpToPx(15));
	    	this.playButton.setLayoutParams(params4);
			// The play icon is rotated 90 degrees for this landscape mode, and every later icon
			// change in mode 1 uses the same angle.
			this.playButton.setBackgroundDrawable(AngleUtil.rotateDrawable(this.playIcon, 90));
	    	layout2.addView(this.playButton);

        	// audio_stop
	        this.stopButton = new Button(this.context);
	    	LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams((int)dpToPx(45),(int)dpToPx(45)));
	    	this.stopButton.setLayoutParams(params5);
			this.stopButton.setBackgroundDrawable(new BitmapDrawable(this.stopIcon));
	    	layout2.addView(this.stopButton);

	    	// audio_close
	        this.closeButton = new Button(this.context);
			this.closeButton.setBackgroundDrawable(this.closeIcon);  
			RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams((int)dpToPx(28),(int)dpToPx(28)));
			params6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params6.setMargins(0, 0, (int)dpToPx(5), (int)dpToPx(5));
			this.closeButton.setLayoutParams(params6);
			layout1.addView(this.closeButton);

		    // layout3
		    LinearLayout layout3 = new LinearLayout(this.context);
		    layout3.setGravity(Gravity.CENTER);
		    layout3.setOrientation(LinearLayout.VERTICAL);		    
		    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		    params2.addRule(RelativeLayout.CENTER_VERTICAL);
		    params2.setMargins(0, 0, (int)dpToPx(35), 0);
		    params2.addRule(RelativeLayout.LEFT_OF,layout2.getId());
		    layout3.setLayoutParams(params2);
			
			// audio_label
			this.loadingText = new RotatedTextView(this.context,true);
			RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			this.loadingText.setLayoutParams(params7);
			this.loadingText.setText("Loading..");
			this.loadingText.setTextColor(Color.WHITE);
			this.loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(12));
			layout3.addView(this.loadingText);

			// progress bar
			this.progressBar = new ProgressBar(this.context);
			this.progressBar.setIndeterminate(true);
			RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams((int)dpToPx(25),(int)dpToPx(25));
			this.progressBar.setLayoutParams(params8);
			layout3.addView(this.progressBar);
			layout1.addView(layout3);

			setContentView(container);
		}
		else if (this.layoutMode==2)
		{
			// landscape right
	    	LinearLayout container = new LinearLayout(this.context);
	    	container.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL); 
	    	container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));

	    	// layout1
	    	RelativeLayout layout1 = new RelativeLayout(this.context);
	    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams((int)dpToPx(160),(int)dpToPx(259)));
	    	params.setMargins((int)dpToPx(50), 0, 0, 0);
	    	layout1.setLayoutParams(params);
	    	layout1.setBackgroundDrawable(this.landscapeBackground);
	    	container.addView(layout1);

	    	// layout2
		    LinearLayout layout2 = new LinearLayout(this.context);
		    layout2.setGravity(Gravity.CENTER_VERTICAL);
		    layout2.setOrientation(LinearLayout.VERTICAL);		    
		    RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		    params3.addRule(RelativeLayout.CENTER_VERTICAL);
		    params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    params3.setMargins((int)dpToPx(35), 0, 0, 0);
		    layout2.setLayoutParams(params3);
		    layout2.setId(3);
		    layout1.addView(layout2);

        	// audio_play
	        this.playButton = new Button(this.context);
			// -90 degrees here, the opposite of mode 1; every icon swap in mode 2 repeats this
			// angle.
			this.playButton.setBackgroundDrawable(AngleUtil.rotateDrawable(this.playIcon, -90));
	    	LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams((int)dpToPx(45),(int)dpToPx(45)));
	    	params4.setMargins(0, (int)dpToPx(15), 0, 0);
	    	this.playButton.setLayoutParams(params4);

        	// audio_stop
	        this.stopButton = new Button(this.context);
			this.stopButton.setBackgroundDrawable(new BitmapDrawable(this.stopIcon));
	    	LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams((int)dpToPx(45),(int)dpToPx(45)));
	    	this.stopButton.setLayoutParams(params5);
	    	// Stop is added before play, so in this vertical column stop sits above play, the
	    	// reverse of mode 1.
	    	layout2.addView(this.stopButton);
	    	layout2.addView(this.playButton);

	    	// audio_close
	        this.closeButton = new Button(this.context);
			this.closeButton.setBackgroundDrawable(this.closeIcon);  
			RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams((int)dpToPx(28),(int)dpToPx(28)));
			// The close button sits at the panel's top-left, mirroring the bottom-right corner
			// used in mode 1.
			params6.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params6.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params6.setMargins((int)dpToPx(5), (int)dpToPx(5), 0, 0);
			this.closeButton.setLayoutParams(params6);
			layout1.addView(this.closeButton);

		    // layout3
		    LinearLayout layout3 = new LinearLayout(this.context);
		    layout3.setGravity(Gravity.CENTER_VERTICAL);
		    layout3.setOrientation(LinearLayout.VERTICAL);		    
		    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		    params2.addRule(RelativeLayout.CENTER_VERTICAL);
		    params2.setMargins((int)dpToPx(35), 0, 0, 0);
		    params2.addRule(RelativeLayout.RIGHT_OF,layout2.getId());
		    layout3.setLayoutParams(params2);
			
			// audio_label
			this.loadingText = new RotatedTextView(this.context,false);
			RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			params7.setMargins(0, 0, (int)dpToPx(4), 0);
			this.loadingText.setLayoutParams(params7);
			this.loadingText.setText("Loading..");
			this.loadingText.setTextColor(Color.WHITE);
			this.loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(12));
			layout3.addView(this.loadingText);

			// progress bar
			this.progressBar = new ProgressBar(this.context);
			this.progressBar.setIndeterminate(true);
			RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams((int)dpToPx(25),(int)dpToPx(25));
			this.progressBar.setLayoutParams(params8);
			layout3.addView(this.progressBar);
			layout1.addView(layout3);

			setContentView(container);
		}
		
		// Registered after the layout branches because only then do the button fields exist; the
		// dialog handles all three clicks itself in onClick.
		this.playButton.setOnClickListener(this);
		this.stopButton.setOnClickListener(this);
		this.closeButton.setOnClickListener(this);
		
		// Hides the label this mode uses until loading starts. The other label field is null in
		// this mode, so each branch touches only its own.
		if (this.fullScreen)
			this.statusLabel.setVisibility(View.INVISIBLE);
		else if (this.layoutMode==0)
			this.statusLabel.setVisibility(View.INVISIBLE);
		else
			this.loadingText.setVisibility(View.INVISIBLE);
		
		// GONE rather than INVISIBLE, so the bar takes no space beside the label until it is
		// shown.
		this.progressBar.setVisibility(View.GONE);
		
		try
		{
			// An exception from parsing, setDataSource or prepareAsync jumps to the catch below,
			// which leaves the label hidden and the bar gone.
			this.mediaUri = Uri.parse(mediaUrl);
		    this.player = new MediaPlayer();
		    this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);   
			this.player.setDataSource(this.context, this.mediaUri);
			this.player.setOnPreparedListener(this);
			this.player.setOnErrorListener(this);
			this.player.setOnCompletionListener(this);
			// Preparation runs in the background and onPrepared starts playback, so the
			// constructor does not wait for the stream. preparing is set right after, so play taps
			// are ignored until preparation ends.
			this.player.prepareAsync();
			this.preparing = true;
	   		
			if (fullScreen)
			{
				// The pause icon is shown at once because playback starts by itself once
				// preparation finishes.
				this.playButton.setBackgroundDrawable(new BitmapDrawable(this.pauseIcon));
				this.statusLabel.setVisibility(View.VISIBLE);
				this.statusLabel.setText("Loading...");
			}
			else if (this.layoutMode==0)
			{
				this.playButton.setBackgroundDrawable(new BitmapDrawable(this.pauseIcon));
				this.statusLabel.setVisibility(View.VISIBLE);
				this.statusLabel.setText("Loading...");
			}
			else if (this.layoutMode==1)
			{
				this.playButton.setBackgroundDrawable(AngleUtil.rotateDrawable(this.pauseIcon, 90));
				this.loadingText.setVisibility(View.VISIBLE);
				this.loadingText.setText("Loading...");
			}
			else if (this.layoutMode==2)
			{
				this.playButton.setBackgroundDrawable(AngleUtil.rotateDrawable(this.pauseIcon, -90));
				this.loadingText.setVisibility(View.VISIBLE);
				this.loadingText.setText("Loading...");
			}
			
			this.progressBar.setVisibility(View.VISIBLE);
		}
		catch(Exception e)
		{
			// The player is released, so the buttons leave it alone, and the user is told.
			Log.e("SampleApp","Failed to invoke audio",e);
			if (this.player != null)
				this.player.release();
			this.player = null;
			Toast.makeText(this.context, "Unable to play file !", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Stop acts only while playing and marks the player for re-preparation. Close stops, resets
	 * and releases the player if one exists, then messages completionHandler and dismisses, even
	 * when the player is already null.
	 */
	@Override
	public final void onClick(View v)
	{
		// Toggles between playing and paused. The isPlaying() check decides which branch runs.
		// While the stream is preparing, onPrepared starts it.
		if (v==this.playButton && this.player!=null && !this.preparing)
		{
			// Not playing covers the paused, completed and stopped states; the needsPrepare flag
			// below tells the stopped case apart.
			if (!this.player.isPlaying())
			{
				if (fullScreen)
				{
					this.playButton.setBackgroundDrawable(new BitmapDrawable(this.pauseIcon));
					this.statusLabel.setVisibility(View.VISIBLE);
					this.statusLabel.setText("Playing...");
				}
				else if (this.layoutMode==0)
				{
					this.playButton.setBackgroundDrawable(new BitmapDrawable(this.pauseIcon));
					this.statusLabel.setVisibility(View.VISIBLE);
					this.statusLabel.setText("Playing...");
				}
				else if (this.layoutMode==1)
				{
					this.playButton.setBackgroundDrawable(AngleUtil.rotateDrawable(this.pauseIcon, 90));
					this.loadingText.setVisibility(View.VISIBLE);
					this.loadingText.setText("Playing..");
				}
				else if (this.layoutMode==2)
				{
					this.playButton.setBackgroundDrawable(AngleUtil.rotateDrawable(this.pauseIcon, -90));
					this.loadingText.setVisibility(View.VISIBLE);
					this.loadingText.setText("Playing...");
				}
					
				// After a stop, start() is not allowed, so the source is set again with its
				// exceptions ignored and prepareAsync runs; onPrepared then starts playback and
				// hides the bar.
				if (this.needsPrepare)
				{
					try
					{
						this.player.setDataSource(this.context, this.mediaUri);
					}
					catch (IllegalArgumentException e) { }
					catch (SecurityException e) { }
					catch (IllegalStateException e) { }
					catch (IOException e) { }
					
					if (fullScreen)
					{
						this.statusLabel.setVisibility(View.VISIBLE);
				    	this.statusLabel.setText("Loading..");						
					}
					else if (this.layoutMode==0)
					{
						this.statusLabel.setVisibility(View.VISIBLE);
				    	this.statusLabel.setText("Loading..");
					}
					else
					{
						this.loadingText.setVisibility(View.VISIBLE);
				    	this.loadingText.setText("Loading..");						
					}
					
					this.progressBar.setVisibility(View.VISIBLE);

					this.player.prepareAsync();
					this.preparing = true;
					this.needsPrepare = false;
				}
				else
				{
					// Resumes a paused player, or replays from the beginning after completion,
					// since start() in the completed state restarts the stream.
					this.player.start();
				}
			}
			else
			{
				if (fullScreen)
				{
					this.statusLabel.setVisibility(View.VISIBLE);
					this.statusLabel.setText("Paused!");
					this.playButton.setBackgroundDrawable(new BitmapDrawable(this.playIcon));
				}
				else if (this.layoutMode==0)
				{
					this.statusLabel.setVisibility(View.VISIBLE);
					this.statusLabel.setText("Paused!");
					this.playButton.setBackgroundDrawable(new BitmapDrawable(this.playIcon));
				}
				else if (this.layoutMode==1)
				{
					this.loadingText.setVisibility(View.VISIBLE);
					this.loadingText.setText("Paused!");
					this.playButton.setBackgroundDrawable(AngleUtil.rotateDrawable(this.playIcon, 90));
				}
				else if (this.layoutMode==2)
				{
					this.loadingText.setVisibility(View.VISIBLE);
					this.loadingText.setText("Paused!");
					this.playButton.setBackgroundDrawable(AngleUtil.rotateDrawable(this.playIcon, -90));
				}
				// pause() keeps the position, and needsPrepare stays false, so the next play tap
				// resumes with start().
				this.player.pause();
			}
		}
		else if (v==this.stopButton && this.player!=null)
		{
			// Stop does nothing while paused or preparing, because isPlaying() is false in both.
			if (this.player.isPlaying())
			{
				this.player.stop();
				this.needsPrepare = true;
				
				if (fullScreen)
				{
					this.statusLabel.setVisibility(View.INVISIBLE);
					this.playButton.setBackgroundDrawable(new BitmapDrawable(this.playIcon));
				}
				else if (this.layoutMode==0)
				{
					this.statusLabel.setVisibility(View.INVISIBLE);
					this.playButton.setBackgroundDrawable(new BitmapDrawable(this.playIcon));
				}
				else if (this.layoutMode==1)
				{
					this.loadingText.setVisibility(View.INVISIBLE);
					this.playButton.setBackgroundDrawable(AngleUtil.rotateDrawable(this.playIcon, 90));
				}
				else if (this.layoutMode==2)
				{
					this.loadingText.setVisibility(View.INVISIBLE);
					this.playButton.setBackgroundDrawable(AngleUtil.rotateDrawable(this.playIcon, -90));
				}
			}
		}
		else if (v==this.closeButton)
		{
			if (this.player!=null)
			{
			    if (this.player.isPlaying())
			    {
			        this.player.stop();
			    }
		        // reset() then release() frees the native player, and the field is nulled so later
		        // taps skip every branch that needs a player.
		        this.player.reset();
			    this.player.release();
			    this.player = null;
			}
			this.completionHandler.sendEmptyMessage(0);
			dismiss();
		}
	}
	
	/**
	 * The back key closes the dialog as the close button does, so the player is released and the
	 * owner told.
	 */
	@Override
	public final void onBackPressed()
	{
		onClick(this.closeButton);
	}

	@Override
	public final void onPrepared(MediaPlayer mp)
    {
		// Clearing preparing first lets play taps through again. start() runs on the field, which
		// holds the same player passed in as mp.
		this.preparing = false;
		this.player.start();
		
		if (fullScreen)
		{
			this.statusLabel.setVisibility(View.VISIBLE);
		    this.statusLabel.setText("Playing...");
		}
		else if (this.layoutMode==0)
		{
			this.statusLabel.setVisibility(View.VISIBLE);
		    this.statusLabel.setText("Playing...");
		}
		else
		{
			this.loadingText.setVisibility(View.VISIBLE);
		    this.loadingText.setText("Playing...");			
		}
		
		this.progressBar.setVisibility(View.GONE);
	}

	/**
	 * Resets the play button to the play icon and hides the label. needsPrepare stays false, so
	 * the next play tap takes the start() path.
	 */
	@Override
	public final void onCompletion(MediaPlayer mp)
	{
		if (fullScreen)
		{
			this.statusLabel.setVisibility(View.INVISIBLE);
			this.playButton.setBackgroundDrawable(new BitmapDrawable(this.playIcon));
		}
		else if (this.layoutMode==0)
		{
			this.statusLabel.setVisibility(View.INVISIBLE);
			this.playButton.setBackgroundDrawable(new BitmapDrawable(this.playIcon));
		}
		else if (this.layoutMode==1)
		{
			this.loadingText.setVisibility(View.INVISIBLE);
			this.playButton.setBackgroundDrawable(AngleUtil.rotateDrawable(this.playIcon, 90));
		}
		else if (this.layoutMode==2)
		{
			this.loadingText.setVisibility(View.INVISIBLE);
			this.playButton.setBackgroundDrawable(AngleUtil.rotateDrawable(this.playIcon, -90));
		}
		
		this.progressBar.setVisibility(View.GONE);
	}

	/**
	 * Releases the player and nulls it, so after an error only close still acts. Returning true
	 * marks the error as handled, so MediaPlayer does not also call onCompletion.
	 */
	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra)
	{
		this.preparing = false;
		this.player.stop();
		this.player.reset();
	    this.player.release();
	    this.player = null;
	    Toast.makeText(this.context, "Unable to play file !", Toast.LENGTH_SHORT).show();
		return true;
	}
	
	// This builds the full screen and portrait layout programatically
	private LinearLayout buildLayout(int height, int width, int topMargin, int buttonsTopMargin, int buttonSize, int buttonSpacing, int closeSize, int closeTopMargin, int closeRightMargin, int labelTopMargin, int progressSize, int textSize)
	{
    	// Builds a panel centred horizontally, which the constructor relies on to fill the button,
    	// label and progress fields. The panel is a RelativeLayout with the portrait background
    	// that holds a row of play and stop buttons, a close button pinned top-right, and a label
    	// and progress bar centred below the row. Sizes are given in dp and go through dpToPx, so
    	// a 250 dp width at density 1.5 becomes 375 px.
    	LinearLayout container = new LinearLayout(this.context);
    	container.setGravity(Gravity.CENTER_HORIZONTAL); 
    	container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));

    	// layout1
    	RelativeLayout layout1 = new RelativeLayout(this.context);
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams((int)dpToPx(width),(int)dpToPx(height)));
    	params.setMargins(0, (int)dpToPx(150), 0, 0);
    	layout1.setLayoutParams(params);
    	layout1.setBackgroundDrawable(this.portraitBackground);
    	container.addView(layout1);

    	// layout2
	    LinearLayout layout2 = new LinearLayout(this.context);
	    layout2.setGravity(Gravity.CENTER_HORIZONTAL);
	    layout2.setOrientation(LinearLayout.HORIZONTAL);		    
	    RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	    params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    params3.setMargins(0, (int)dpToPx(buttonsTopMargin), 0, 0);
	    layout2.setLayoutParams(params3);
	    // Id 1 lets layout3 sit BELOW this row; the landscape modes use ids 2 and 3 for the same
	    // purpose.
	    layout2.setId(1);
	    layout1.addView(layout2);

    	// audio_play
        this.playButton = new Button(this.context);
		// Starts with the play icon; the constructor switches it to pause once preparation begins.
		this.playButton.setBackgroundDrawable(new BitmapDrawable(this.playIcon));
    	LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams((int)dpToPx(buttonSize),(int)dpToPx(buttonSize)));
    	params4.setMargins(0, 0, (int)dpToPx(buttonSpacing), 0);
    	this.playButton.setLayoutParams(params4);
    	layout2.addView(this.playButton);

    	// audio_stop
        this.stopButton = new Button(this.context);
		this.stopButton.setBackgroundDrawable(new BitmapDrawable(this.stopIcon));
    	LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams((int)dpToPx(buttonSize),(int)dpToPx(buttonSize)));
    	this.stopButton.setLayoutParams(params5);
    	layout2.addView(this.stopButton);

    	// audio_close
        this.closeButton = new Button(this.context);
		this.closeButton.setBackgroundDrawable(this.closeIcon);  
		RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams((int)dpToPx(closeSize),(int)dpToPx(closeSize)));
		params6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params6.setMargins(0, (int)dpToPx(closeTopMargin), (int)dpToPx(closeRightMargin), 0);
		this.closeButton.setLayoutParams(params6);
		layout1.addView(this.closeButton);

	    // layout3
	    LinearLayout layout3 = new LinearLayout(this.context);
	    layout3.setGravity(Gravity.CENTER);
	    layout3.setOrientation(LinearLayout.HORIZONTAL);		    
	    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	    params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    params2.setMargins(0, (int)dpToPx(labelTopMargin), 0, 0);
	    params2.addRule(RelativeLayout.BELOW,layout2.getId());
	    layout3.setLayoutParams(params2);
		
		// audio_label
		this.statusLabel = new TextView(this.context);
		RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.statusLabel.setLayoutParams(params7);
		this.statusLabel.setText("Loading..");
		this.statusLabel.setTextColor(Color.WHITE);
		// textSize is in sp, converted to pixels and passed with COMPLEX_UNIT_PX, so it follows
		// the user's font scale.
		this.statusLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(textSize));
		layout3.addView(this.statusLabel);

		// progress bar
		this.progressBar = new ProgressBar(this.context);
		this.progressBar.setIndeterminate(true);
		RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams((int)dpToPx(progressSize),(int)dpToPx(progressSize));
		this.progressBar.setLayoutParams(params8);
		layout3.addView(this.progressBar);
		layout1.addView(layout3);
    	
    	return container;
	}

	/**
	 * Converts dp to whole pixels: applyDimension multiplies by the display density and the result
	 * is rounded, so 45 dp at density 2.0 gives 90. Callers cast the result to int for sizes and
	 * margins.
	 */
	private float dpToPx(float v)
	{
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, this.context.getResources().getDisplayMetrics()));
	}

	/**
	 * Converts sp to rounded pixels using the display's font scale. setTextSize takes the result
	 * with COMPLEX_UNIT_PX.
	 */
	private float spToPx(float v)
	{
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, this.context.getResources().getDisplayMetrics()));
	}
}
