/*
 * Implements GLSurfaceView.Renderer as a thin bridge to the native code declared here. The surface
 * size goes to nativeInit once per process and to nativeResize on every change. The first drawn
 * frame calls nativeEGLInit, and each frame then hands nativeRender to the view's queueEvent. The
 * static natives also serve GameGLSurfaceView's touch, keyboard, pause and resume paths.
 * prepareOffscreenRendering and initShapes build GL objects and vertex buffers that they keep in
 * fields.
 */
package com.ixtaren;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRender implements GLSurfaceView.Renderer {

	//初始化游戏的函数：
	private static native void nativeInit(int w, int h);
	public static native void  InitPaths(String readPath, String saveLocalPath, String cacheLocalPath, String saveGamePath, String wantSeachName, 
						String exePath, boolean isDebug, String zipName, String language,int os); 
	
	//每一帧的渲染回调
	private static native void nativeRender();
	private static native void nativeResize(int w, int h);
	
	private static native void nativeDone();
	//切换画面的回调
	public static native void nativeOnResume();
	public static native void nativeOnPause();
	
	//触屏事件响应：
	public static native void nativeOnTouch(int actionType, int x, int y);
	public static native void nativeOnGesture(int actionType,int x,int y,float moveY);
	public static native void nativeEGLInit(boolean isSupport);	
		
	public static native void nativeInputChanaged(String text);
	
	public static native void nativeCloseKeyboard();
	
	
	public static short gc_count=0;
	private static String CLASS_TAG = "GameRender";
	public static GL10 gl;
	
	/**
	 * Static, so nativeInit runs once per process even when the renderer or the surface is created
	 * again.
	 */
	static boolean bFirst=true;
	
	GameGLSurfaceView surfaceView;
	int lastUnuseMemory=0;
	
	public GameRender(GameGLSurfaceView v){
		super();
		surfaceView=v;
	}
	
	/**
	 * No native state is set up here. Native setup waits for onSurfaceChanged and the first
	 * onDrawFrame.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		
		DisplayMetrics dm = new DisplayMetrics(); 
		GameActivity.app.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		System.out.println("GL_RENDERER = " + gl.glGetString(GL10.GL_RENDERER));
		System.out.println("GL_VENDOR = "+ gl.glGetString(GL10.GL_VENDOR));
		System.out.println("GL_VERSION = "+ gl.glGetString(GL10.GL_VERSION));
		System.out.println("GL_EXTENSIONS = "+ gl.glGetString(GL10.GL_EXTENSIONS));

	}
	
	 private int colorBufferHandle;
     private int depthBufferHandle;
     private int frameBuffer;
     /**
      * Builds an offscreen framebuffer of width by height, with an RGB565 colour renderbuffer and
      * a 16-bit depth renderbuffer. It leaves every binding at 0 and logs the reason if the
      * framebuffer is incomplete. The three handles stay in the fields above.
      */
     private void prepareOffscreenRendering(int width, int height)
     {
     	// 创建深度和彩色缓冲区，生成缓冲区名称
     	ByteBuffer bb = ByteBuffer.allocateDirect(2*4);
     	bb.order(ByteOrder.nativeOrder());
     	IntBuffer ib = bb.asIntBuffer();
     	
     	ib.position(0);
     	GLES20.glGenRenderbuffers(2, ib);
     	
     	// Relative gets take the first name, then the second.
     	colorBufferHandle = ib.get();
     	depthBufferHandle = ib.get();
     	
     	// 绑定彩色缓冲区并且分配内存
     	GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, colorBufferHandle);
     	GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_RGB565, width, height);
     	// 同样的道理绑定深度缓冲区并且分配内存
     	GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthBufferHandle);
     	GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height); 
     
     	
     	
     	// 创建帧缓冲区，生成缓冲区名称
     	ib.position(0);
     	GLES20.glGenFramebuffers(1, ib);
     	// 保存帧缓冲区名称
     	frameBuffer = ib.get();
     	GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, ib);
     	
     	
     	// 绑定帧缓冲区，设置新的颜色和深度缓冲区
     	GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
     	GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_RENDERBUFFER, colorBufferHandle);
     	GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, depthBufferHandle);
     	
     	
     	
     	
     	// The status is taken while the new framebuffer is bound and is reported only after
     	// everything has been unbound.
     	int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
     	
     	GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
     	
     	// 释放绑定（返回到默认状态）
     	GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
     	GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
     	
     	
     	
     	if ( status != GLES20.GL_FRAMEBUFFER_COMPLETE)
     	{
     		Log.d(CLASS_TAG, "Was not able to build framebuffer");

     		if ( status == GLES20.GL_FRAMEBUFFER_UNSUPPORTED )
     		{
         		Log.d(CLASS_TAG, "frame buffer couldn't be constructed: Unsupported");
     		}

     		if ( status == GLES20.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT )
     		{
         		Log.d(CLASS_TAG, "frame buffer couldn't be constructed: incomplete attachment");
     		}

        	if ( status == GLES20.GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS )
     		{
         		Log.d(CLASS_TAG, "frame buffer couldn't be constructed: incomplete dimensions");
     		}

            if ( status == GLES20.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT )
     		{
         		Log.d(CLASS_TAG, "frame buffer couldn't be constructed: missing attachment");
     		}        	
     	}
     	
     	
     }
     
     
	/**
	 * nativeInit runs directly, and only on the first call. nativeResize is queued on every call,
	 * including the first, so on that call it comes after nativeInit.
	 */
	public void onSurfaceChanged(GL10 gl, final int width, final int height) {
		Log.i("test","scress en w="+width+"   h="+height);
		
 		if(bFirst){
			bFirst=false;
			nativeInit(width, height);
			Log.i("test","screen w="+width+"   h="+height);
		}

		//refresh every time
		surfaceView.queueEvent(new Runnable(){
            public void run() {
				nativeResize(width, height);
            }
         });
		

		System.out.println("=====GameRender onSurfaceChanged============");
	}
	
	public boolean isInitEgl=false;
	
	
	
	public void onDrawFrame(GL10 gl) {
		
		// On the first frame of each renderer, native code is told whether multiple contexts are
		// supported. A renderer string that starts with NVIDIA turns support off and repeats the
		// call with false, so native code receives both values in turn.
		if(!isInitEgl){
			nativeEGLInit(GameActivity.isSupportMultipleContext);	
			String gpuName=gl.glGetString(GL10.GL_RENDERER);
			if(gpuName.startsWith("NVIDIA")){
				GameActivity.isSupportMultipleContext=false;
				nativeEGLInit(GameActivity.isSupportMultipleContext);
			}
			isInitEgl=true;
		}
		
		// Rendering goes through the same queueEvent path as touches, HTTP events and resizes.
		surfaceView.queueEvent(new Runnable(){
            public void run() {
           
				long startTime=System.currentTimeMillis();
				nativeRender();
				long endTime=System.currentTimeMillis();
				// Padding to a 33 ms frame: a 20 ms render sleeps 13 ms, and a 40 ms render does
				// not sleep.
				long useTime=endTime-startTime;
				
				// cap at roughly 30 frames per second
				if ( useTime < 33){
					try {
						Thread.sleep(33-useTime);
						} 
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
            }
         });			
	}
	
	/**
	 * Fills two direct float buffers with the same triangle, differing only in Z (-0.1 and -0.05).
	 * Nine floats at 4 bytes each take 36 bytes per buffer, in native byte order.
	 */
	private void initShapes(){
	 	
        float triangleCoords[] = {
                // X, Y, Z
                -0.5f, -0.25f, -0.1f,
                 0.5f, -0.25f, -0.1f,
                0.0f, 0.559016994f, -0.1f};

        // initialize vertex byte buffer for shape coordinates
        ByteBuffer bb = ByteBuffer.allocateDirect(
                // (# of coordinate values * 4 bytes per float)
                triangleCoords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        triangleVB = bb.asFloatBuffer();
        triangleVB.put(triangleCoords);
        triangleVB.position(0);
        
        float triangleCoords2[] = {
                // X, Y, Z
                -0.5f, -0.25f, -0.05f,
                 0.5f, -0.25f, -0.05f,
                0.0f, 0.559016994f, -0.05f};

        // initialize vertex byte buffer for shape coordinates
        ByteBuffer bb2 = ByteBuffer.allocateDirect(
                // (# of coordinate values * 4 bytes per float)
                triangleCoords2.length * 4);
        bb2.order(ByteOrder.nativeOrder());
        triangleVB2 = bb2.asFloatBuffer();
        triangleVB2.put(triangleCoords2);
        triangleVB2.position(0);
    }
	
	private FloatBuffer triangleVB;
	 private FloatBuffer triangleVB2;
	public void onSurfaceLost() {

	}

}
