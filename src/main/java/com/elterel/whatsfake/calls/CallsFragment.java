/*
 * Shows the stored calls in a list, or a first-call message when there are none, and opens
 * NewCallActivity on taps, with an interstitial ad around the new-call button. BaseFragment's
 * onViewCreated calls setupViews, which starts ads, gives the list its layout manager and wires
 * clicks; onActivityCreated then opens the database, gets a CallsViewModel through
 * CallViewModelFactory and observes its call data to swap the adapter and visibilities. Every view
 * lookup goes through findCachedView, whose cache clearViews empties when the view is destroyed.
 * The ad object is replaced and reloaded after each close and whenever the button finds no loaded
 * ad.
 */
package com.elterel.whatsfake.calls;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elterel.whatsfake.R;
import com.elterel.whatsfake.ViewIds;
import com.elterel.whatsfake.activity.NewCallActivity;
import com.elterel.whatsfake.adapter.CallListAdapter;
import com.elterel.whatsfake.base.BaseFragment;
import com.elterel.whatsfake.base.CallViewModelFactory;
import com.elterel.whatsfake.persistence.FakeChatDbManager;
import com.elterel.whatsfake.persistence.dao.CallDao;
import com.elterel.whatsfake.persistence.entity.CallEntity;
import com.elterel.whatsfake.viewmodel.CallsViewModel;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.HashMap;
import java.util.List;

public final class CallsFragment extends BaseFragment {
   public static final Companion Companion = new Companion(null);
   /**
    * Set and read only in onActivityCreated.
    */
   private CallsViewModel callViewModel;
   /**
    * A null result from getDatabase leads to the error branch that finishes the host activity.
    */
   private FakeChatDbManager chatDb;
   /**
    * Null until initAds runs in setupViews; loadNewAd swaps in a new instance, so load state and
    * listener belong to the latest one.
    */
   private InterstitialAd interstitialAd;
   /**
    * Maps view ids to views found under getView(). clearViews empties it so views from an earlier
    * view tree are not reused.
    */
   private HashMap viewCache;

   /**
    * Needs interstitialAd already set; with null it throws NullPointerException instead of
    * loading.
    */
   private void loadAdRequest() {
      AdRequest adRequest = new AdRequest.Builder().build();
      if(interstitialAd == null) {
         Intrinsics.throwNpe();
         throw null;
      }
      interstitialAd.loadAd(adRequest);
   }

   /**
    * Holds newInstance, which returns a new CallsFragment with no arguments.
    */
   public static final class Companion {
      private Companion() {
      }

      /**
       * Ignores the marker and delegates to the private constructor, so the static Companion field
       * can be created with null.
       */
      public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
         this();
      }

      public final Fragment newInstance() {
         return new CallsFragment();
      }
   }

   /**
    * The companion's newInstance as a static call, for Kotlin callers.
    */
   public static Fragment newInstance() {
      return Companion.newInstance();
   }

   /**
    * Each call builds a new ad for the host activity with the calls-screen ad unit; its listener
    * does nothing on load or failure and reacts only to close.
    */
   private InterstitialAd createInterstitialAd() {
      InterstitialAd interstitialAd = new InterstitialAd(getActivity());
      Resources resources = getResources();
      // When getResources() gives no resources, the ad unit id is set to null.
      interstitialAd.setAdUnitId(resources != null ? resources.getString(R.string.inter_ad_call_fragment) : null);
      interstitialAd.setAdListener(new AdListener() {
         @Override
         public void onAdFailedToLoad(int errorCode) {
         }

         @Override
         public void onAdClosed() {
            // Closing a shown ad loads a replacement, so the next new-call tap can find a loaded
            // one.
            CallsFragment.reloadAdOnClose(CallsFragment.this);
         }

         @Override
         public void onAdLoaded() {
         }
      });
      return interstitialAd;
   }

   private void initAds() {
      // Initialization comes before the first ad is created and loaded; since setupViews calls
      // this for each new view, each view tree starts with its own ad.
      MobileAds.initialize(getActivity());
      interstitialAd = createInterstitialAd();
      loadAdRequest();
   }

   /**
    * Used by the new-call button; the click handler starts NewCallActivity right after, whether or
    * not an ad was shown.
    */
   public static final void onNewCallRequested(CallsFragment fragment) {
      fragment.showAdThenNewCall();
   }

   private void showAdThenNewCall() {
      // With an ad whose isLoaded() is true, show() is called and nothing new is requested. With no
      // ad, or isLoaded() false, a fresh ad replaces it.
      if (interstitialAd != null) {
         if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            Log.d("intersital", "callsfragment");
            return;
         }
      }

      loadNewAd();

   }

   public static final void reloadAdOnClose(CallsFragment fragment) {
      // Called by the ad listener when an ad is closed.
      fragment.loadNewAd();
   }

   private void loadNewAd() {
      // The old instance is dropped even if still loading; isLoaded stays false on the new one
      // until its load completes.
      interstitialAd = createInterstitialAd();
      loadAdRequest();
   }

   @Override
   public void onDestroyView() {
      // BaseFragment.onDestroyView has already run clearViews, so this second call finds the cache
      // empty.
      super.onDestroyView();
      clearViews();
   }

   /**
    * Sets up the view model and shows the stored calls.
    */
   @Override
   public void onActivityCreated(Bundle bundle) {
      super.onActivityCreated(bundle);
      FakeChatDbManager.Companion dbCompanion = FakeChatDbManager.Companion;
      FragmentActivity activity = getActivity();
      if (activity == null) {
         Intrinsics.throwNpe();
         throw null;
      }
      Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
      // A null database skips all setup and falls through to the toast-and-finish branch at the
      // end.
      chatDb = dbCompanion.getDatabase(activity);
      if (chatDb != null) {
         FakeChatDbManager fakeChatDbManager = chatDb;
         // The database must give a CallDao; null throws NullPointerException.
         final CallDao dao = fakeChatDbManager != null ? fakeChatDbManager.getCallDao() : null;
         if (dao == null) {
            Intrinsics.throwNpe();
            throw null;
         }
         CallViewModelFactory callVMFactory = new CallViewModelFactory(dao);
         // Scoped to this fragment: the factory is used only when no CallsViewModel is stored yet,
         // so a recreated view gets the same model.
         callViewModel = ViewModelProviders.of(this, callVMFactory).get(CallsViewModel.class);
         Intrinsics.checkExpressionValueIsNotNull(callViewModel, "ViewModelProviders.of(th\u2026llsViewModel::class.java)");
         // Holds the current adapter for the observer; each non-empty update replaces it with a
         // new one.
         final Ref.ObjectRef adapterRef = new Ref.ObjectRef();
         TextView textView = (TextView) findCachedView(ViewIds.txtFirstCallMsg);
         Intrinsics.checkExpressionValueIsNotNull(textView, "txtFirstCallMsg");
         // Message and list both start hidden until the observer's first update decides which one
         // shows.
         textView.setVisibility(View.GONE);
         RecyclerView callList = (RecyclerView) findCachedView(ViewIds.callList);
         Intrinsics.checkExpressionValueIsNotNull(callList, "callList");
         callList.setVisibility(View.GONE);
         CallsViewModel callViewModel = this.callViewModel;
         if (callViewModel != null) {
            // This fragment's view is the owner, so updates stop when the view is destroyed.
            callViewModel.getCallData().observe(getViewLifecycleOwner(), new Observer() {
               @Override
               public final void onChanged(Object it) {
                  List calls = (List) it;
                  // Null and empty lists take the same branch. For example, three stored calls
                  // give a new three-row adapter, the list shown and the message hidden; zero
                  // calls hide the list and show the message.
                  if ((calls != null) && !calls.isEmpty()) {
                     adapterRef.element = new CallListAdapter(calls, new CallListAdapter.OnCallClickListener() {
                        @Override
                        public void onCallClick(CallEntity call) {
                           Intrinsics.checkParameterIsNotNull(call, "call");
                           Intent intent = new Intent(CallsFragment.this.getActivity(), NewCallActivity.class);
                           Bundle bundle = new Bundle();
                           // The tapped call travels as a Serializable extra under select_call.
                           bundle.putSerializable("select_call", call);
                           intent.putExtras(bundle);
                           CallsFragment.this.startActivity(intent);
                        }
                     });
                     RecyclerView callList = (RecyclerView) CallsFragment.this.
                             findCachedView(ViewIds.callList);
                     Intrinsics.checkExpressionValueIsNotNull(callList, "callList");
                     callList.setAdapter((CallListAdapter) adapterRef.element);
                     TextView textView = (TextView) CallsFragment.this.findCachedView(ViewIds.txtFirstCallMsg);
                     Intrinsics.checkExpressionValueIsNotNull(textView, "txtFirstCallMsg");
                     textView.setVisibility(View.GONE);
                     // Looked up again; the cache returns the same view as above while the view
                     // tree lives.
                     callList = (RecyclerView) CallsFragment.this.findCachedView(ViewIds.callList);
                     Intrinsics.checkExpressionValueIsNotNull(callList, "callList");
                     callList.setVisibility(View.VISIBLE);
                     return;
                  }
                  TextView textView2 = (TextView) CallsFragment.this.findCachedView(ViewIds.txtFirstCallMsg);
                  Intrinsics.checkExpressionValueIsNotNull(textView2, "txtFirstCallMsg");
                  textView2.setVisibility(View.VISIBLE);
                  RecyclerView emptyCallList = (RecyclerView) CallsFragment.this.findCachedView(ViewIds.callList);
                  Intrinsics.checkExpressionValueIsNotNull(emptyCallList, "callList");
                  emptyCallList.setVisibility(View.GONE);
               }
            });
            return;
         }
         Intrinsics.throwUninitializedPropertyAccessException("viewModel");
         throw null;
      }
      // Error path when no database is available: a short generalError toast, then the host
      // activity is finished if it is still attached.
      Toast.makeText(getActivity(), getResources().getString(R.string.generalError), Toast.LENGTH_SHORT).show();
      Activity parentActivity = getActivity();
      if (parentActivity != null) {
         parentActivity.finish();
      }
   }

   /**
    * Looks the view up under getView() on first use. When getView() is null it returns null and
    * caches nothing. A null lookup result is stored but searched again next time.
    */
   public View findCachedView(int id) {
      if (viewCache == null) {
         viewCache = new HashMap();
      }

      // Keys are boxed view ids; a cached hit skips findViewById.
      View view = (View) viewCache.get(id);
      if (view == null) {
         View rootView = getView();
         if (rootView != null) {
            viewCache.put(id, view = rootView.findViewById(id));
         } else {
            return null;
         }
      }
      return view;
   }

   @Override
   protected int getLayoutId() {
      return R.layout.fragment_call;
   }

   @Override
   public void clearViews() {
      if (viewCache != null) {
         viewCache.clear();
      }
   }

   @Override
   public void setupViews() {
      super.setupViews();
      initAds();
      RecyclerView callList = (RecyclerView) findCachedView(ViewIds.callList);
      Intrinsics.checkExpressionValueIsNotNull(callList, "callList");
      // Vertical and not reversed, so calls appear top to bottom in adapter order.
      callList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
      // Tapping the first-call message opens NewCallActivity directly, with no ad.
      findCachedView(ViewIds.txtFirstCallMsg).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            Intent intent = new Intent(CallsFragment.this.getActivity(), NewCallActivity.class);
            CallsFragment.this.startActivity(intent);
         }
      });
      findCachedView(ViewIds.fabNewCall).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            // Shows a loaded ad or requests a new one, then the new call screen opens either way.
            CallsFragment.onNewCallRequested(CallsFragment.this);
            Intent intent = new Intent(CallsFragment.this.getActivity(), NewCallActivity.class);
            CallsFragment.this.startActivity(intent);
         }
      });
   }
}
