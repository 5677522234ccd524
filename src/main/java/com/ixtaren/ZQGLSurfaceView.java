/*
 * Supplies its own EGL context and window-surface factories to GLSurfaceView, so each context and
 * surface the GL thread creates is also stored in GameGLSurfaceView's static main EGL fields. The
 * constructors register the view as both factories, and the client version set through
 * setEGLContextClientVersion is remembered so createContext can pass it as the context's
 * client-version attribute.
 */
package com.ixtaren;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * GL view that creates its own main context and window surface and records them in
 * GameGLSurfaceView's main EGL state, which setMainContext and setLoadContext use.
 */
public class ZQGLSurfaceView extends GLSurfaceView implements GLSurfaceView.EGLContextFactory, GLSurfaceView.EGLWindowSurfaceFactory {
	/**
	 * Last version given to setEGLContextClientVersion; it stays 0 until then, and at 0
	 * createContext passes no attribute list.
	 */
	private int clientVersion;

	public ZQGLSurfaceView(Context context) {
		super(context);
		init();
	}

	public ZQGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Both factories are set from the constructors because GLSurfaceView refuses them once a
		// renderer has been set.
		setEGLContextFactory(this);
		setEGLWindowSurfaceFactory(this);
	}

	@Override
	public void setEGLContextClientVersion(int version) {
		// The version is kept here as well, since GLSurfaceView applies it only in its default
		// context factory, which this view replaces.
		super.setEGLContextClientVersion(version);
		clientVersion = version;
	}

	public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
		int[] attribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL10.EGL_NONE};
		// The context is unshared; for version 2 the attributes are {client version, 2, none}.
		// Each time the GL thread recreates the context, the statics below are overwritten with
		// the new egl, display, config and context.
		EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, clientVersion != 0 ? attribs : null);
		GameGLSurfaceView.main_egl = egl;
		GameGLSurfaceView.main_eglDisplay = display;
		GameGLSurfaceView.main_eglConfig = config;
		GameGLSurfaceView.main_context = context;
		return context;
	}

	public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
		egl.eglDestroyContext(display, context);
	}

	public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
		// The surface is recorded before it is returned, so the main EGL state also holds the
		// current window surface.
		GameGLSurfaceView.main_eglSurface = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
		return GameGLSurfaceView.main_eglSurface;
	}

	public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
		egl.eglDestroySurface(display, surface);
	}
}
