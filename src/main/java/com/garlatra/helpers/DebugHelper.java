package com.garlatra.helpers;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

public class DebugHelper {
  /**
   * A shared switch checked by every instance. Toasts stay off until it is set to true.
   */
  static boolean globalEnabled = false; //--global control
  
  boolean mEnabled = true; //--local control (for specific class, usage, etc) 
  Context mContext;

  public DebugHelper(Context ctx) {
	  this(ctx, true);
  }
  
  public DebugHelper(Context ctx, boolean enabled) {
      mContext = ctx;
      mEnabled = enabled;
  }
 
  public void showToastText(final String text) {
	  //-- Do nothing unless enabled both locally and globally
	  if (mContext == null || !mEnabled || !globalEnabled) return;
	  
	  final Application app = (Application)mContext.getApplicationContext(); 
	  
	  try {
		// Toast needs a Looper on its thread, so a new thread prepares one before showing it. This
		// lets callers show toasts from any thread.
		Thread t = new Thread() {
			  public void run() {
			    Looper.prepare(); //For Preparing Message Pool for the child Thread
			    Toast.makeText(app, text, Toast.LENGTH_LONG).show();
			    Looper.loop(); //Loop in the message queue
			  }
		};
		t.start();
	  } catch (Exception e) {
		e.printStackTrace();
	  }
  }
}
