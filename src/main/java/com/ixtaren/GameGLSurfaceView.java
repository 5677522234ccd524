/*
 * Hosts the game's GL view and passes touch, keyboard and lifecycle input to native code through
 * GameRender's static native methods. Touches are filtered in onTouchEvent and then handed to
 * queueEvent. Keyboard requests from the static openIMEKeyboard and closeIMEKeyboard are posted to
 * the Handler built in initView, so the TextView is only changed on that Handler's thread. The
 * static EGL fields and the three tables keyed by count let setMainContext and setLoadContext bind
 * either the main context or a cached loading context to the calling thread.
 */
package com.ixtaren;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.Hashtable;
import java.util.Iterator;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class GameGLSurfaceView extends ZQGLSurfaceView implements TextView.OnEditorActionListener, TextWatcher{
	GameRender mRenderer;
	

	public static boolean isPause = false;
	
	/**
	 * Anchor for filtering moves, where -1 means no anchor. The first ACTION_MOVE after a reset
	 * stores its position here, and only ACTION_UP clears it.
	 */
	int lastX=-1;
	int lastY=-1;
	
	/**
	 * A move is forwarded only if it is at least this many pixels from the anchor on either axis.
	 * The value starts at 30, becomes 20 after a down, up or outside event, and becomes 5 after a
	 * forwarded move.
	 */
	int moveThreshold=30;
	long  lastTime=0;
	
	public GameGLSurfaceView(Context context){
		super(context);
		initView();
	}
	
	public GameGLSurfaceView(Context context,AttributeSet attributeSet){
		super(context, attributeSet);
		initView();
	}
	
	 /**
	  * Every constructor ends here, so the instance built last becomes mainView. openIMEKeyboard
	  * and closeIMEKeyboard use the Handler created here, so they need this to have run first.
	  */
	 public void initView(){ 
		System.out.println("initSurfaceView");
		if(GameActivity.isSupportEs2){
			this.setEGLContextClientVersion(2);
		}else{
			this.setEGLContextClientVersion(1);
		}
		mainView = this;
		
		setFocusableInTouchMode(true);
		setFocusable(true);
		mRenderer=new GameRender(this);
        setRenderer(mRenderer);

        // The Handler is bound to the looper of the constructing thread, so messages sent from any
        // other thread are handled there.
        handler = new Handler(){
			@Override public void handleMessage(Message msg) 
			{
				switch (msg.what) {
					case HANDLER_OPEN_IME_KEYBOARD:
						if (null != mTextField  && mTextField.requestFocus()) 
						{
							// The watcher is detached while the preset text is written, so this
							// text is not forwarded as typing. It is reattached afterwards, and
							// nothing happens if the field is missing or refuses focus.
							mTextField.removeTextChangedListener(GameGLSurfaceView.mainView);
							mTextField.setText("");
							String text = (String)msg.obj;
							mTextField.append(text);
							mTextField.addTextChangedListener(GameGLSurfaceView.mainView);
							InputMethodManager imm = (InputMethodManager)GameGLSurfaceView.mainView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(mTextField, 0);
						}
						break;
					case HANDLER_CLOSE_IME_KEYBOARD:
						if (null != mTextField) {
							mTextField.removeTextChangedListener(GameGLSurfaceView.mainView);
							InputMethodManager imm = (InputMethodManager)GameGLSurfaceView.mainView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				            imm.hideSoftInputFromWindow(mTextField.getWindowToken(), 0);
						}
						break;
           		}
        	}
		};
		
		System.out.println("initSurfaceView over");
	}
	
	/**
	 * Clears isPause, resumes the superclass, then notifies native code. onPause below follows the
	 * same order.
	 */
	public void onResume(){
		System.out.println("===========[GameGLSurfaceView][onResume]===========");
		isPause=false;
		super.onResume();
		GameRender.nativeOnResume();
		System.out.println("===========[GameGLSurfaceView][onResume over]===========");
		
	}
	
	public void onPause(){
		isPause=true;
		super.onPause();
		System.out.println("===========[GameGLSurfaceView][onPause]===========");
		GameRender.nativeOnPause();
		System.out.println("===========[GameGLSurfaceView][onPause over]===========");
		
	}
	
	
	////////////// InputBox /////////////////
	private static final int	HANDLER_OPEN_IME_KEYBOARD = 2;
	private static final int	HANDLER_CLOSE_IME_KEYBOARD = 3;
	/**
	 * The length limit set by openIMEKeyboard and enforced in afterTextChanged. It is 0 until the
	 * first open.
	 */
	private static int maxInputCount=0;
	public static Handler 		handler;
	private TextView			mTextField;
	private CharSequence textBeforeChange;
	
	public TextView getTextField() {
		return mTextField;
	}

	/**
	 * Only the editor-action listener is registered here. The text watcher is added each time the
	 * keyboard opens and removed when it closes.
	 */
	public void setTextField(TextView textField) {
		mTextField = textField;
		if (null != mTextField) {
			mTextField.setOnEditorActionListener(this);
			requestFocus();
		}
	}
	
	/**
	 * The limit is stored before the message is posted, so it is in place when the field is
	 * prefilled. For example, openIMEKeyboard("abc", 8) opens the keyboard over "abc" with an
	 * 8-character limit.
	 */
	public static void openIMEKeyboard(String message,int maxNum) 
	{
		maxInputCount=maxNum;
        Message msg = new Message();
        msg.what = GameGLSurfaceView.HANDLER_OPEN_IME_KEYBOARD;
        msg.obj = message;
        handler.sendMessage(msg);
	}

	public static void closeIMEKeyboard() 
	{
		Message msg = new Message();
        msg.what = GameGLSurfaceView.HANDLER_CLOSE_IME_KEYBOARD;
        handler.sendMessage(msg);
	}
	
	/**
	 * A failure to parse the URL or to start the viewer is swallowed, so the call returns silently
	 * either way.
	 */
	public static void OpenURL(String url){

        try {
					Intent it=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					GameActivity.app.startActivity(it);
			} catch (Exception e) {
			}

    }
    
    
    /**
     * Only moves are filtered, and every other action is always queued. Example with a threshold
     * of 20: a first move at (100,100) sets the anchor and is dropped. (110,105) is dropped
     * because both deltas are under 20. (125,100) is forwarded, and its queued run lowers the
     * threshold to 5.
     */
    public boolean onTouchEvent(final MotionEvent event){
    	final int x=(int) event.getX();
    	final int y=(int) event.getY();
    	final int currentEvent=event.getAction();
    	
    	if(currentEvent==MotionEvent.ACTION_MOVE){
    		
    		if(lastX==-1||lastY==-1){
    			lastX=x;
    			lastY=y;
    		}
    		
    		// ignore small moves below the current threshold
    		if(Math.abs(x-lastX)<moveThreshold&&Math.abs(y-lastY)<moveThreshold){
    			return true;
    		}
			
    	
    	}
    	
    	
    	
    	
    	// The threshold and the anchor reset change inside this runnable, so the filter above only
    	// sees the new values after the runnable has run.
    	queueEvent(new Runnable(){
            public void run() {
            	int eventCode=0;
    			// getAction is not masked, so pointer actions with index bits and ACTION_CANCEL
    			// match no case and reach native code as 0.
    			switch (currentEvent) {
    				case MotionEvent.ACTION_DOWN: {
    					eventCode = 1;
    					moveThreshold=20;
    				}
    				break;
    				case MotionEvent.ACTION_UP:
    					moveThreshold=20;
    					eventCode = 3;
    					lastTime=0;
    					lastX=-1;
    					lastY=-1;
    				break;
    				case MotionEvent.ACTION_MOVE:
    					moveThreshold=5;
    					eventCode = 2;
    				break;
    				case MotionEvent.ACTION_OUTSIDE:
    					moveThreshold=20;
    					eventCode = 4;
    				break;
    				default:
    					eventCode = 0;
    				break;
    			}
    			
    	    	
    	    	
    			GameRender.nativeOnTouch(eventCode, x, y);
    	    	
    
            }
         });
    	
    	return true;
    }
    
    /**
     * Sends the final trimmed text, hides the keyboard through the Handler and tells native code
     * that it closed. Returning false leaves the action to the TextView as well.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{
    	GameRender.nativeInputChanaged(v.getText().toString().trim());
		closeIMEKeyboard();
		GameRender.nativeCloseKeyboard();
		return false;
	}

	public void afterTextChanged(Editable s) {
		
		// When the text exceeds the limit, the field is cut back to its first maxInputCount
		// characters.
		if(textBeforeChange.length() > maxInputCount)  
        {  
			
			mTextField.setText(textBeforeChange.subSequence(0, maxInputCount));  
        } 
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		textBeforeChange = s;  
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
		// Every edit sends the whole current text, trimmed, straight from this callback rather
		// than through queueEvent.
		GameRender.nativeInputChanaged(mTextField.getText().toString().trim());
	}
	
	////////////// InputBox /////////////////
	
	public static GameGLSurfaceView mainView=null;
	
	static EGL10 main_egl;
	static EGLSurface main_eglSurface;
	static EGLConfig main_eglConfig;
	static EGLDisplay main_eglDisplay;
	static EGLContext main_context;
	static EGLContext load_context;
	/**
	 * Three parallel maps keyed by setLoadContext's count: the context, its pbuffer surface and
	 * the EGL instance. Entries are added and cleared together.
	 */
	static Hashtable<Integer, EGLContext> loadContextTable=new Hashtable<Integer, EGLContext>();
	static Hashtable<Integer, EGLSurface> loadSurfaceTable=new Hashtable<Integer, EGLSurface>();
	static Hashtable<Integer, EGL10> loadEGLTable=new Hashtable<Integer, EGL10>();
	
	// EGL_CONTEXT_CLIENT_VERSION
	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
	
	/**
	 * The count argument is not read. Reading eglGetError discards any error still pending.
	 */
	public static void setMainContext(int count){
		main_egl.eglMakeCurrent(main_eglDisplay, main_eglSurface, main_eglSurface, main_context);
		main_egl.eglGetError();
	}

	
	/**
	 * Reuses the context cached under count or creates one that shares objects with main_context.
	 * If creation fails, multiple-context support is switched off, nativeEGLInit is told, and
	 * nothing is made current.
	 */
	public static  void setLoadContext(int count){
		
		EGL10 egl=(EGL10) EGLContext.getEGL();
		Integer key=count;
		EGLDisplay eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		EGLContext context=loadContextTable.get(key);
		
		// The same client version as the main context, which the context is shared with.
		int[] eglContextAttrib = {   
		EGL_CONTEXT_CLIENT_VERSION, GameActivity.isSupportEs2 ? 2 : 1,   

		EGL10.EGL_NONE  
		};   
	
        // A context needs a surface before it can be made current, so each one gets a 16x16
        // pbuffer.
        int[] attrs = new int[]{
				EGL10.EGL_WIDTH,  16,
				EGL10.EGL_HEIGHT, 16,
				EGL10.EGL_NONE};
		
		if(context==null){
				// more than one cached load context: destroy them all and start over
				if(loadContextTable.size()>1){
					// Example: with keys 1 and 2 cached, count 3 destroys both, empties the maps
					// and then creates 3. With only key 1 cached, 3 is simply added.
					Iterator<Integer> iterator = loadContextTable.keySet().iterator(); 
					while( iterator.hasNext() ){
						Integer tempKey=iterator.next();
						EGLContext tempContext=loadContextTable.get(tempKey);
						EGLSurface tempSurface=loadSurfaceTable.get(tempKey);
						EGL10 tempEGL=loadEGLTable.get(tempKey);
						tempEGL.eglDestroyContext(egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY), tempContext);
						tempEGL.eglDestroySurface(egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY),tempSurface);
					}
					System.gc();
					loadContextTable.clear();
					loadSurfaceTable.clear();
					loadEGLTable.clear();
				}
						
				context = egl.eglCreateContext(eglDisplay, main_eglConfig, main_context, eglContextAttrib);  
					if (context == null || context == EGL10.EGL_NO_CONTEXT) {
						System.out.println("Secondary createContext failed");
						Log.d("test","eglCreateContext error code === "+egl.eglGetError()+" "+Thread.currentThread().getId());
						System.out.println("getmem_TOTAL===="+MemoryInfo.getmem_TOTAL());
						System.out.println("getmem_UNUSED===="+MemoryInfo.getmem_UNUSED(GameActivity.app));
						GameActivity.isSupportMultipleContext=false;
						
						GameRender.nativeEGLInit(GameActivity.isSupportMultipleContext);
						return;
					}
				
						EGLSurface eglSurface=egl.eglCreatePbufferSurface(eglDisplay, main_eglConfig, attrs);    
				
				loadContextTable.put(key, context);
				loadSurfaceTable.put(key, eglSurface);
				loadEGLTable.put(key, egl);
				Log.d("test","create a new loadcontext ");
		}
		
		
		EGLSurface surface=loadSurfaceTable.get(count);
		egl.eglMakeCurrent(eglDisplay, surface, surface, context);
		egl.eglGetError();
		
		
	
	}
	
	
}
