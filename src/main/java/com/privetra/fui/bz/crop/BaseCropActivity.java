/*
 * Abstract activity base that lets outside listeners observe its create, start, stop and destroy
 * steps. Each of the four overrides first runs the superclass handling and then notifies the
 * registered callbacks in the order they were added. LifecycleAdapter supplies empty methods, so a
 * listener needs to override only the events it cares about.
 */
package com.privetra.fui.bz.crop;

import android.os.Bundle;

import com.privetra.fui.base.TrackedActivity;

import java.util.ArrayList;

@SuppressWarnings("unused")
abstract class BaseCropActivity extends TrackedActivity{

	public interface LifecycleCallbacks{
		void onCreated(BaseCropActivity activity);
		void onDestroyed(BaseCropActivity activity);
		void onStarted(BaseCropActivity activity);
		void onStopped(BaseCropActivity activity);
	}

	private final ArrayList<LifecycleCallbacks> callbacks = new ArrayList<>();

	public void addCallback(LifecycleCallbacks callback){
		// Duplicates are found with equals, so registering the same listener twice still gives one
		// notification per event.
		if(callbacks.contains(callback)) {
			return;
		}
		callbacks.add(callback);
	}

	public void removeCallback(LifecycleCallbacks callback){
		callbacks.remove(callback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		for (LifecycleCallbacks callback : callbacks) {
			// Only listeners added before this point receive onCreated, for example those added
			// from a constructor or from a subclass's onCreate before it calls super.
			callback.onCreated(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (LifecycleCallbacks callback : callbacks) {
			callback.onDestroyed(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (LifecycleCallbacks callback : callbacks) {
			callback.onStarted(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (LifecycleCallbacks callback : callbacks) {
			callback.onStopped(this);
		}
	}

	public static class LifecycleAdapter implements LifecycleCallbacks{

		@Override
		public void onCreated(BaseCropActivity activity) {

		}

		@Override
		public void onDestroyed(BaseCropActivity activity) {

		}

		@Override
		public void onStarted(BaseCropActivity activity) {

		}

		@Override
		public void onStopped(BaseCropActivity activity) {

		}
	}
}
