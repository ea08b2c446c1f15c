/*
 * Hosts a native-backed game in a full-screen GL surface and connects it to Android billing,
 * dialogs and ad SDKs. onCreate stores the instance in the static g_cActivity and sets up the
 * purchase observer and billing service. It then calls launchGameCode, which builds the surface
 * and the ECMainWindow renderer exactly once. Lifecycle, focus, key and touch events are then
 * forwarded to that renderer. Static helpers such as showRateItDlg, purchaseAllLevels,
 * forceExitApp and the ad methods reach the activity only through g_cActivity, so they depend on
 * onCreate having run and onDestroy not yet having cleared it. Purchase results return through
 * ECRevoltPurchaseObserver, which calls native callbacks and picks localized text by
 * nCurrentLanguage().
 */
package com.nornelor.ecrevolt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.chartboost.sdk.ChartBoost;
import com.nornelor.ecrevolt.inapp.BillingService;
import com.nornelor.ecrevolt.inapp.Consts;
import com.nornelor.ecrevolt.inapp.PurchaseObserver;
import com.nornelor.ecrevolt.inapp.ResponseHandler;
import com.playhaven.src.common.PHConfig;
import com.playhaven.src.publishersdk.content.PHPublisherContentRequest;
import com.playhaven.src.publishersdk.content.PHPublisherContentRequest.PHRequestState;
import com.tapjoy.TapjoyConnect;

public class ECMainActivity extends Activity implements View.OnTouchListener{

	private static final String TAG = "ECMainActivity";

	// For holding the glsurfaceview and the renderer.
	private GLSurfaceView glSurfaceView;
	private ECMainWindow renderer;
	/**
	 * One placeholder object per pointer id, with slots for ids 0 to 15, filled in launchGameCode.
	 * The same object goes to touchBegan, touchMoved and touchEnded for a given finger, so the
	 * renderer can match a finger's events by object identity.
	 */
	private Object[] m_cszTouchArray=new Object[16];
	
	// To hold a global copy of this activity
	// Used by the native functions to get access to this class
	public static ECMainActivity g_cActivity=null;
	
	// Indicates that the renderer still has to be created.
	private boolean m_bFirstInit=true;
	
	// Static bool to indicate that the activity is running or not
	public static boolean isECMainActivityRunning=false;
	
	/**
	 * Set by every key press and cleared only by the back key. While it is true,
	 * onWindowFocusChanged stops forwarding pause and resume to the renderer.
	 */
	private boolean m_bSomeKeyExceptBackPressed=false;
	
	/**
	 * Stays null until initAdditionalSDKs runs with a network available. showPlayHavenAds re-sends
	 * this same request.
	 */
	PHPublisherContentRequest m_pPlayHavenRequest;
	/**
	 * Becomes true only when initAdditionalSDKs ran with a network available. Both ad helpers
	 * check it before touching any SDK.
	 */
	public static boolean isAdditionalSDKsInitialized=false;
	
	/**
	 * Set by purchaseAllLevels once a purchase request has been accepted. While it is true, onStop
	 * leaves the observer registered so the purchase result can still be delivered.
	 */
	boolean m_bInAppPurchaseActive=false;
	
	
	 /** Purchase Observer
	   * Receives the current status of in app purchases from the BillingService
	   */
	  private class ECRevoltPurchaseObserver extends PurchaseObserver {
		    private static final String TAG = "PurchaseObserver";

		    public ECRevoltPurchaseObserver(Handler handler) {
		      super(ECMainActivity.this, handler);
		    }

		    @Override
		    public void onBillingSupported(boolean supported) {
		      Log.i(TAG, "supported: " + supported);
	
		      if (!supported) {
		        showInfoDialog("Billing not supported for your app.");
		      }
		    }

		    @Override
		    public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
		        int quantity, long purchaseTime, String developerPayload) {
		      Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
		      // Only the PURCHASED state reaches native code; every other state is just logged.
		      if(purchaseState==Consts.PurchaseState.PURCHASED)
		      {
		    	  nPurchaseSuccessfull();    	  
		      }
		    }

		    @Override
		    public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
		        Consts.ResponseCode responseCode) {
		      Log.d(TAG, request.mProductId + ": " + responseCode);
		      // Success is not reported to native code here. nPurchaseSuccessfull is called only
		      // from onPurchaseStateChange.
		      if (responseCode == Consts.ResponseCode.RESULT_OK) {
		          Log.i(TAG, "purchase was successfully sent to server");
		      } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
		        	nPurchaseFailed();
		          Log.i(TAG, "user canceled purchase");
		          // Each of the six entries sits at the language code returned by
		          // nCurrentLanguage(), in the same order as the arrays in show_exit_alert.
		          String[] array={"Puchase cancelled.","Achat annulée.","Kauf storniert.","Acquisto annullato.","Compra cancelada.","Compra cancelada."};
		          showInfoDialog(array[nCurrentLanguage()]);
		      } else {
		        	// Any response other than OK or user cancel, including service errors, is
		        	// reported to native code as a failed purchase.
		        	nPurchaseFailed();
		          Log.i(TAG, "purchase failed");
		          String[] array={"Purchase failed.","Achat échoué.","Kauf gescheitert.","Acquisto fallito.","Compra fallado.","Compra falhado."};
		          showInfoDialog(array[nCurrentLanguage()]);
		      }
		    }

		    @Override
		    public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
		            Consts.ResponseCode responseCode) {
		        // The restore result is only logged; no native callback runs for either outcome.
		        if (responseCode == Consts.ResponseCode.RESULT_OK) {
		                Log.d(TAG, "completed RestoreTransactions request");
		        } else {
		                Log.d(TAG, "RestoreTransactions error: " + responseCode);
		        }
		    }

		    
		    /**
		     * The dialog is built on g_cActivity rather than the outer instance, so static helpers
		     * can reach it through the observer. The Ok button has an empty handler and only
		     * dismisses the dialog.
		     */
		    public void showInfoDialog(String msg)
		    {
		    	 AlertDialog.Builder alert_box = new AlertDialog.Builder(g_cActivity);
		    	 alert_box.setMessage(msg);
		    	 alert_box.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
		    	 });	    	
		    	 alert_box.show();
		    	
		    }
		  }
	  
	  
	 /**
	  * Created in onCreate and registered with ResponseHandler there and again in each onStart. It
	  * is unregistered in onStop unless a purchase is in progress.
	  */
	 private ECRevoltPurchaseObserver m_cECRevoltPurchaseObserver;
	 private Handler m_cHandler; 
	 /**
	  * Given this activity as its context in onCreate and unbound in onDestroy. purchaseAllLevels
	  * and restoreInApp send their requests through it.
	  */
	 private BillingService m_cBillingService;
	 
	 
	// Called when the activity is first created.
	 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static reference is set first so that the dialogs and static helpers using
        // g_cActivity work from here on.
        g_cActivity=this;
    	isECMainActivityRunning=true;
    	// Makes the hardware volume keys adjust the music stream while this activity is in front.
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	
    	
    	 // this gets the phones Id 
    	 TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);                        
    	 Log.d(TAG,"onCreate called================================================= " + telMgr.getDeviceId());
    	 
    	 // This handler is created on the thread running onCreate, so it is bound to that thread's
    	 // looper before being passed to the observer.
    	 m_cHandler=new Handler();
    	 m_cECRevoltPurchaseObserver=new ECRevoltPurchaseObserver(m_cHandler);
    	 m_cBillingService = new BillingService();
    	    m_cBillingService.setContext(this);
    	    
    	  	
    	 // Check if billing is supported.
        ResponseHandler.register(m_cECRevoltPurchaseObserver);
        // A false result is treated as billing being unavailable and is shown to the user at once.
        if (!m_cBillingService.checkBillingSupported()) {
          m_cECRevoltPurchaseObserver.showInfoDialog("Billing not supported");
        }
        
        
    	Log.d(TAG,"launchGameCode called=================================================");
        // Runs after billing setup, so the observer already exists when the game starts.
        launchGameCode();
    	
    }
    
    
    public void launchGameCode()
    {    	
    	// These null checks only log; they do not change the flow.
    	if(glSurfaceView==null)
    		Log.d(TAG,"glSurfaceView is null ================");
    	if(renderer==null)
    		Log.d(TAG,"renderer is null ================");
     // The surface and renderer are only created on the first call.
     if(m_bFirstInit==true)
     {
    	 
    	 
    	 Log.d(TAG,"launchGameCode called and creating ECMainWindow()================");
    	 
    	 
    	 
	     // Create the OpenGL surface.
	     glSurfaceView = new GLSurfaceView(this);
    	 
	     // Setup the renderer
	     renderer = new ECMainWindow();
	     // Clearing the flag right after creation makes any later call skip this block and keep
	     // the existing surface and renderer.
	     m_bFirstInit=false;
	     // removes the title bar and runs the window in fullscreen
	     requestWindowFeature(Window.FEATURE_NO_TITLE);
	      // The title-bar request just above must come before setContentView below. The flags make
	      // the window full screen and allow the screen to lock while it is kept on.
	      int flags= WindowManager.LayoutParams.FLAG_FULLSCREEN |
	      WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;
	     getWindow().setFlags(flags, flags);
	     
	      glSurfaceView.setRenderer(renderer);
	      // Touches on the surface go to this activity's onTouch, which forwards them to the
	      // renderer.
	      glSurfaceView.setOnTouchListener(this);
	      
	     // All the work on the openGL ES happens in the renderer.
	     setContentView(glSurfaceView);    
	     
	 	// Get the multitouch pointers fingers to be used by application
		 // MULTITOUCH POINTERS	 
		 for(int x=0;x<m_cszTouchArray.length;x++)
		 	m_cszTouchArray[x]=new Object();
		 // MULTITOUCH POINTERS
	     
     }
    }
    
    
    /** Sent when the application becomes visible to the user**/
    @Override
    protected void onStart()
    {
    	super.onStart();
    	Log.d(TAG,"ResponseHandler.register(m_cECRevoltPurchaseObserver) called=================================================");
    	// Registering on each start pairs with the unregister in onStop, so the observer is live
    	// whenever the activity is visible.
    	ResponseHandler.register(m_cECRevoltPurchaseObserver);
    }
    @Override
    protected void onStop()
    {
    		super.onStop();
    		// While a purchase is in progress, the observer stays registered even after the
    		// activity is stopped, so the billing response still finds it.
    		if(m_bInAppPurchaseActive==false)
    		{
    			Log.d(TAG,"ResponseHandler.unregister(m_cECRevoltPurchaseObserver) called=================================================");
    			ResponseHandler.unregister(m_cECRevoltPurchaseObserver);
    		}
    }
    
    
    @Override
    protected void onResume() {
    super.onResume();
    	Log.d(TAG,"onResume called=================================================");
    // The surface is resumed before the renderer is told, mirroring the order in onPause.
    glSurfaceView.onResume();
    renderer.ResumeCalled();
    }
    
    
    @Override
    protected void onPause() {
    super.onPause();
    Log.d(TAG,"onPause called=================================================");
    glSurfaceView.onPause();
    renderer.PauseCalled();
    }
    
    
    @Override
    protected  void onDestroy()
    {
    	Log.d(TAG,"onDestroy called=================================================");
    	
    	  if (m_cBillingService != null) {
              Log.d(TAG,"m_cBillingService.unbind() called=================================================");
              // Releases the billing service before the static references are cleared.
              m_cBillingService.unbind();
          }
    	
    	g_cActivity=null;
    	glSurfaceView=null;
    	renderer=null;
    	// After this, static helpers can see that the activity is gone.
    	isECMainActivityRunning=false;
    	super.onDestroy();
    	// Ends the whole process after destruction, so no process state, native game state
    	// included, carries over to the next launch.
    	android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    
    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
    	
      
      // Passes the event through unchanged; touches on the GL surface go to onTouch instead.
      return super.onTouchEvent(e);
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

     boolean retval = true;
     System.out.println("keydown"+keyCode);
     // Set before the switch so that every key except back leaves it true.
     m_bSomeKeyExceptBackPressed=true;
     
     // Handling the back button    
     switch (keyCode) {
       case KeyEvent.KEYCODE_BACK:
    	   m_bSomeKeyExceptBackPressed=false;
           // retval stays true, so back is consumed and the confirmation dialog replaces the
           // default finish.
           show_exit_alert();
         break;
       
       default:
         retval = super.onKeyDown(keyCode, event);
         break;
      }

     return retval;
   }
    
    
    // Called when back key is pressed. Presents a question to the user to confirm if he wishes to exit or not.
    // If exit is confirmed the renderer is told to shut down.
    private void show_exit_alert()
    {
    	int nCurLanguage=nCurrentLanguage();
    	
    	// A language code outside 0 to 5 falls back to English at index 0; for example, -1 becomes
    	// 0.
    	if(nCurLanguage<0 || nCurLanguage>=6)
    		nCurLanguage=0;
    	
    	String[] array={"Do you want to exit the game?","Voulez-vous quitter le jeu?","Wollen Sie Verlassen des Spiels?","Desiderate uscire dal gioco?","¿Quieres salir del juego?","Você quer sair do jogo?"};
    	String[] yes={"Yes","Oui","Ja","Sì","Sí","Sim"};
    	String[] no={"No","Non","Nein","No","No","Não"};
    			
    	AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
    	alert_box.setMessage(array[nCurLanguage]);
    	// "Yes" sits on the negative button and "No" on the positive one. Only "Yes" acts, telling
    	// the renderer to shut everything down.
    	alert_box.setNegativeButton(yes[nCurLanguage], new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int which) {
    	      renderer.ShutDownAll();
    	      }
    	});

       alert_box.setPositiveButton(no[nCurLanguage], new DialogInterface.OnClickListener() {
       public void onClick(DialogInterface dialog, int which) {
       	}
       });
       
       // Consumes every key except back.
       alert_box.setOnKeyListener(new DialogInterface.OnKeyListener() {
    	    @Override
    	    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent e) {
    	        // Returning false for back lets the dialog handle it as usual; returning true for
    	        // every other key swallows it.
    	        if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
    	            return false;
    	        } else {
    	            return true;
    	        }
    	    }
    	});
        	
     alert_box.show();

    }

    
    @Override
    public void onConfigurationChanged(Configuration newc)
    {
        super.onConfigurationChanged(newc);
        // Only logs; no state is rebuilt on a configuration change.
        Log.d(TAG,"onConfigurationChanged=========");
    }
    
 
    // TouchBegin,movebegin and touchend functions called here
    public boolean onTouch(View v, MotionEvent event)
    {
    	int action=event.getAction();
    	// Masking drops the pointer-index bits. For example, a second finger landing gives
    	// ACTION_POINTER_DOWN with getActionIndex() of 1, so doTouchBegin reads pointer 1. DOWN
    	// and UP always concern the pointer at index 0. MOVE passes -1, which doTouchMoved ignores
    	// because it reports every pointer.
    	switch (action & MotionEvent.ACTION_MASK) 
    	{
			case MotionEvent.ACTION_DOWN: 
			doTouchBegin(event,0);
			break;
			case MotionEvent.ACTION_UP: 
			doTouchEnd(event,0);
			break;
			case MotionEvent.ACTION_MOVE: 
			doTouchMoved(event,-1);
			break;
			case MotionEvent.ACTION_POINTER_UP: 
			doTouchEnd(event,event.getActionIndex());
			break;
			case MotionEvent.ACTION_POINTER_DOWN: 
			doTouchBegin(event,event.getActionIndex());
			break;

			
			default: break;
    	}
    	
    	
    	// Always returns true, so the surface keeps receiving the rest of each gesture.
    	return true;
    }
    
    
    void doTouchBegin(MotionEvent event,int index)
    {
    	// The index is turned into a stable id, which picks the finger's object, and then back
    	// into an index. A negative result skips the call.
    	int pointerId=event.getPointerId(index);
    	int pointerIndex=event.findPointerIndex(pointerId);
    	
    	if(pointerIndex>=0)
    		renderer.touchBegan((int)event.getX(pointerIndex),(int)event.getY(pointerIndex),m_cszTouchArray[pointerId]);
    }
    
    void doTouchMoved(MotionEvent event,int index)
    {
    	// A single MOVE event can carry several pointers, so each one is reported to the renderer
    	// with its own object.
    	for(int x=0;x<event.getPointerCount();x++)
    	{
    		int pointerId=event.getPointerId(x);
	    	int pointerIndex=event.findPointerIndex(pointerId);
	    	if(pointerIndex>=0)
	    		renderer.touchMoved((int)event.getX(pointerIndex),(int)event.getY(pointerIndex),m_cszTouchArray[pointerId]);
    	}
    }
    
    void doTouchEnd(MotionEvent event,int index)
    {
    	int pointerId=event.getPointerId(index);
    	int pointerIndex=event.findPointerIndex(pointerId);
    	
    	if(pointerIndex>=0)
    		renderer.touchEnded((int)event.getX(pointerIndex),(int)event.getY(pointerIndex),m_cszTouchArray[pointerId]);
    }
    
    void doTouchCancel(MotionEvent event,int index)
    {
   
    }
    
    public void onWindowFocusChanged(boolean hasFocus)
    {
      	Log.d(TAG,"onWindowFocusChanged called================================================="+hasFocus);
    	
      	// Focus changes pause or resume the renderer only while no key other than back has been
      	// pressed.
      	if(m_bSomeKeyExceptBackPressed==false)
    	{
		      if(hasFocus==true)
		      {		
		    	  renderer.ResumeCalled();
		      }
		      else
		      {
		    	  renderer.PauseCalled();
		      }
    	}
    }
    
  
    // Force Exit the application
    static public void forceExitApp()
    {
      // Needs g_cActivity to be set; the process is killed right after finish so nothing keeps
      // running.
      ECMainActivity.g_cActivity.finish();
       android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    
    public void initAdditionalSDKs()
    {    	
    	// Without a network nothing is set up and the flag stays false, so the ad helpers do
    	// nothing; a later call can try again.
    	if(isNetworkAvailable()==true)
    	{
	    	// TAP JOY
			TapjoyConnect.requestTapjoyConnect(this, "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
			
			// CHART BOOST
		    ChartBoost chartBoost = ChartBoost.getSharedChartBoost(this);
			chartBoost.setAppId("YOUR_CHARTBOOST_APP_ID");
			chartBoost.setAppSignature("YOUR_CHARTBOOST_APP_SIGNATURE");
			chartBoost.cacheInterstitial();
			
			// PLAY HAVEN
			PHConfig.token="YOUR_PLAYHAVEN_TOKEN";
			PHConfig.secret="YOUR_PLAYHAVEN_SECRET";
	        // The "main_menu" request is sent once here and re-sent by showPlayHavenAds.
	        m_pPlayHavenRequest=new PHPublisherContentRequest(this,"main_menu"); 
	        m_pPlayHavenRequest.send();
	        
				
	        isAdditionalSDKsInitialized=true;	
    	}
    	
        
    }
    
    
    public static void showRateItDlg()
    {
    	 
    	 // This runs on the ui thread
    	 Handler ht = new Handler(Looper.getMainLooper());
    	    ht.post( new Runnable() {
    	        public void run() 
    	        {
    	          int nCurLanguage=nCurrentLanguage();
    	          String[] array={"Rate this application.","Noter cette app.","Diese App bewerten","Valuta quest'app.","Valora esta aplicación.","Avalie este app."};
    	          String[] yes={"Yes","Oui","Ja","Sì","Sí","Sim"};
    	          String[] no={"No","Non","Nein","No","No","Não"};
    	          AlertDialog.Builder alert_box = new AlertDialog.Builder(g_cActivity);
    	          alert_box.setMessage(array[nCurLanguage]);
    	          // "No" is on the positive button and calls nRemindLater. "Yes" is on the
    	          // negative button, calls nRateIt and then opens this package's store page.
    	          alert_box.setPositiveButton(no[nCurLanguage], new DialogInterface.OnClickListener() {
    	              public void onClick(DialogInterface dialog, int which) {
    	              nRemindLater();
    	              }
    	          });
    	          
    	              // Yes clicked
    	          alert_box.setNegativeButton(yes[nCurLanguage], new DialogInterface.OnClickListener() {
    	              public void onClick(DialogInterface dialog, int which) {
    	      		  nRateIt();
    	      		  String url = "market://details?id=com.nornelor.ecrevolt";
    	      		  Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	      		  g_cActivity.startActivity(browserIntent);
    	              }
    	          });
    	              
    	          // Because every key is swallowed, the dialog can only be closed with one of its
    	          // two buttons.
    	          alert_box.setOnKeyListener(new DialogInterface.OnKeyListener() {
    	        	    @Override
    	        	    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent e) {
    	        	        // Consumes every key, including back.
    	        	    	return true;
    	        	    }
    	        	});
    	        
    	          alert_box.show();
    	        }
    	    });
    }
    private native static boolean nisFirstLaunch();
    
    
    public void restoreInApp()
    {
	        // Sends a restore request through the billing service. Its response code arrives in
	        // onRestoreTransactionsResponse, which only logs it.
	        Log.i(TAG, "nisFirstLaunch() returned true");

	            // Send a RESTORE_TRANSACTIONS request to the Market.
	            m_cBillingService.restoreTransactions();
    
    }
    
    // Displays the Android In-App Billing dialog
    public static void purchaseAllLevels()
    {    	
    	// Requests the fixed product id with a null developer payload. A false return is reported
    	// as billing being unsupported, and the in-progress flag is left unchanged.
    	if (!g_cActivity.m_cBillingService.requestPurchase("com.nornelor.ecrevolt.testinapp", null)) 
    	{
		          g_cActivity.m_cECRevoltPurchaseObserver.showInfoDialog("Billing not supported.");
    	}
    	else
    	{
    		// Keeps the observer registered while the purchase is in progress
    		g_cActivity.m_bInAppPurchaseActive=true;
    	}
    }
    
    /**
     * Called by the purchase observer to tell the game how a purchase request ended.
     */
    private native static boolean nPurchaseFailed();
    private native static boolean nPurchaseSuccessfull();
    
    // Implemented in the native game library
    static native int nCurrentLanguage();
    /**
     * Called by the rate dialog's buttons, "Yes" and "No" respectively.
     */
    static native void nRateIt();
    static native void nRemindLater();
	
	
	
    public static void showChartBoostAds() {
    	
    	// Shows nothing unless the SDKs were set up and a network is still available. The
    	// interstitial is requested on a new background thread.
    	if(isAdditionalSDKsInitialized==true && isNetworkAvailable()==true)
    	{
    		   new Thread(new Runnable() {
    		        @Override
    		        public void run() {
    		        	ChartBoost.getSharedChartBoost(g_cActivity).showInterstitial();
    		        }
    		    }).start();
    	}
    }
    
    
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm =  (ConnectivityManager) g_cActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Counts only Wi-Fi and mobile connections; no active network, or any other network type,
        // gives false.
        return ni != null && (ni.getType() == ConnectivityManager.TYPE_WIFI || ni.getType() == ConnectivityManager.TYPE_MOBILE);
   }
    
    public static void showPlayHavenAds() {
    	
    	
    	if(isAdditionalSDKsInitialized==true  && isNetworkAvailable()==true)
    	{
    		
	    	   new Thread(new Runnable() {
	    		        @Override
	    		        public void run() {
	    		        	// The state is read only to log it; the request is sent again whatever
	    		        	// its state.
	    		        	PHRequestState t=g_cActivity.m_pPlayHavenRequest.getState();
	    		
	    		        		if(t==PHRequestState.Initialized)
	    		        			Log.d("my Playhaven","PHRequestState.Initialized");
	    		        		else
	    		        			if(t==PHRequestState.Preloading)
	        		        			Log.d("my Playhaven","PHRequestState.Preloading");
	    		        			else    		        		
		        		        		if(t==PHRequestState.Preloaded)
		        		        			Log.d("my Playhaven","PHRequestState.Preloaded");
		        		        		else    		        		
		        		        			if(t==PHRequestState.DisplayingContent)
		        		        				Log.d("my Playhaven","PHRequestState.DisplayingContent");
		        		        			else
		        		        				if(t==PHRequestState.Done)
		        		        					Log.d("my Playhaven","PHRequestState.Done");
	    		        	
	    		        	g_cActivity.m_pPlayHavenRequest.send();    		          
	    		        	
	    		          
	    		   }
	    		   }).start();
    	}
    }
    
    
}
