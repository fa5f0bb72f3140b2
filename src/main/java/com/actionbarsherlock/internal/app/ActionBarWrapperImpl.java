/*
 * Adapts the support ActionBar API onto the activity's platform action bar. Each setter fetches
 * activity.getActionBar() on every call and forwards to it, so no platform bar reference is held.
 * getPublicInstance returns this only while the platform bar exists and null otherwise, which lets
 * callers check before using the setters. The class also acts as the platform TabListener, and
 * each of its three tab callbacks casts the tab's tag to type b and reads it.
 */
package com.actionbarsherlock.internal.app;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.support.v4.app.ActionBar;

import java.util.HashMap;

public final class ActionBarWrapperImpl extends ActionBar implements android.app.ActionBar.TabListener {
   private final HashMap tabs;
   private final Activity activity;

   private ActionBarWrapperImpl(Activity activity) {
      this.tabs = new HashMap();
      this.activity = activity;
   }

   /**
    * The byte argument is ignored; this package-private constructor only delegates to the private
    * one.
    */
   ActionBarWrapperImpl(Activity activity, byte marker) {
      this(activity);
   }

   @Override
   protected final ActionBar getPublicInstance() {
      android.app.ActionBar nativeActionBar = this.activity.getActionBar();
      ActionBar result;
      // When the activity has no platform action bar, callers get null rather than a wrapper whose
      // setters would dereference null.
      if(nativeActionBar == null) {
         result = null;
      } else {
         result = this;
      }

      return result;
   }

   @Override
   public final void setTitle(int title) {
      // Throws NullPointerException if getActionBar() returns null, so check getPublicInstance
      // first.
      this.activity.getActionBar().setTitle(title);
   }

   @Override
   public final void setTitle(CharSequence title) {
      this.activity.getActionBar().setTitle(title);
   }

   @Override
   public final void setDisplayHomeAsUpEnabled(boolean enabled) {
      this.activity.getActionBar().setDisplayHomeAsUpEnabled(enabled);
   }

   @Override
   public final void onTabReselected(android.app.ActionBar.Tab tab, FragmentTransaction transaction) {
      // The tag must be of type b: any other tag type throws ClassCastException here, and a null
      // tag throws NullPointerException at a().
      android.support.v4.app.b tabInfo = (android.support.v4.app.b)tab.getTag();
      if(tabInfo.a() != null) {
         tab.getTag();
      }
   }

   @Override
   public final void onTabSelected(android.app.ActionBar.Tab tab, FragmentTransaction transaction) {
      android.support.v4.app.b tabInfo = (android.support.v4.app.b)tab.getTag();
      if(tabInfo.a() != null) {
         tab.getTag();
      }
   }

   @Override
   public final void onTabUnselected(android.app.ActionBar.Tab tab, FragmentTransaction transaction) {
      android.support.v4.app.b tabInfo = (android.support.v4.app.b)tab.getTag();
      if(tabInfo.a() != null) {
         tab.getTag();
      }

   }
}
