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
import androidx.lifecycle.ViewModel;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import e.x.d.g;
import e.x.d.l;

import java.util.HashMap;
import java.util.List;

/**
 * Shows the stored calls, or a prompt when there are none. It keeps one interstitial ad object
 * that is replaced and requested again on the paths below.
 */
public final class CallsFragment extends BaseFragment {
   public static final Companion Companion = new Companion(null);
   private CallsViewModel callViewModel;
   private FakeChatDbManager chatDb;
   private InterstitialAd interstitialAd;
   /**
    * Maps view ids to views found under G(). clearViews empties it so views from an earlier view
    * tree are not reused.
    */
   private HashMap viewCache;

   private void loadAdRequest() {
      AdRequest adRequest = new AdRequest.Builder().a();
      // interstitialAd must be assigned before this runs; otherwise the method ends by throwing.
      if(interstitialAd == null) {
         g.a();
         throw null;
      }
      InterstitialAd ad = interstitialAd;
      ad.loadAd(adRequest);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(e.x.d.e_2 marker) {
         this();
      }

      public final Fragment newInstance() {
         return new CallsFragment();
      }
   }

   private InterstitialAd createInterstitialAd() {
      InterstitialAd interstitialAd = new InterstitialAd(f());
      Resources resources = z();
      // When z() gives no resources, the ad unit id is set to null.
      interstitialAd.setAdUnitId(resources != null ? resources.getString(R.string.inter_ad_call_fragment) : null);
      interstitialAd.setAdListener(new AdListener() {
         @Override
         public void onAdFailedToLoad(int errorCode) {
         }

         @Override
         public void a() {
            // From this callback, a new ad object replaces the current one and is requested.
            CallsFragment.reloadAdOnClose(CallsFragment.this);
         }

         @Override
         public void d() {
         }
      });
      return interstitialAd;
   }

   private void initAds() {
      MobileAds.a(f());
      interstitialAd = createInterstitialAd();
      loadAdRequest();
   }

   public static final void onNewCallRequested(CallsFragment fragment) {
      fragment.showAdThenNewCall();
   }

   private void showAdThenNewCall() {
      // With an ad whose b() is true, c() is called and nothing new is requested. With no ad, or
      // b() false, a fresh ad replaces it.
      if (interstitialAd != null) {
         if(interstitialAd == null) {
            g.a();
            throw null;
         }
         InterstitialAd ad = interstitialAd;
         if (ad.b()) {
            if(interstitialAd == null) {
               g.a();
               throw null;
            }
            InterstitialAd ad1 = interstitialAd;
            ad1.c();
            Log.d("intersital", "callsfragment");
            return;
         }
      }

      loadNewAd();

   }

   public static final void reloadAdOnClose(CallsFragment fragment) {
      fragment.loadNewAd();
   }

   private void loadNewAd() {
      // Each call discards the previous ad object rather than requesting again on it.
      interstitialAd = createInterstitialAd();
      loadAdRequest();
   }

   @Override
   public void U() {
      super.U();
      clearViews();
   }

   /**
    * Sets up the view model and shows the stored calls.
    */
   @Override
   public void b(Bundle bundle) {
      super.b(bundle);
      FakeChatDbManager.Companion dbCompanion = FakeChatDbManager.Companion;
      FragmentActivity activity = f();
      if (activity == null) {
         g.a();
         throw null;
      }
      g.a(activity, "activity!!");
      chatDb = dbCompanion.getDatabase(activity);
      // Without a database, control falls through to the error toast below and the host activity
      // is finished.
      if (chatDb != null) {
         FakeChatDbManager fakeChatDbManager = chatDb;
         final CallDao dao = fakeChatDbManager != null ? fakeChatDbManager.getCallDao() : null;
         // A database with no call dao ends in a throw rather than the toast.
         if (dao == null) {
            g.a();
            throw null;
         }
         CallViewModelFactory callVMFactory = new CallViewModelFactory(dao);
         ViewModel viewModel = ViewModelProviders.of(this, callVMFactory).get(CallsViewModel.class);
         g.a(viewModel, "ViewModelProviders.of(th\u2026llsViewModel::class.java)");
         callViewModel = (CallsViewModel) viewModel;
         // Holds the adapter so the observer can swap in a new one on each update.
         final l adapterRef = new l();
         // The prompt and the list both start GONE, so neither shows before the observer first
         // runs.
         TextView textView = (TextView) findCachedView(ViewIds.txtFirstCallMsg);
         g.a(textView, "txtFirstCallMsg");
         textView.setVisibility(8);
         RecyclerView callList = (RecyclerView) findCachedView(ViewIds.callList);
         g.a(callList, "callList");
         callList.setVisibility(8);
         CallsViewModel callViewModel = this.callViewModel;
         if (callViewModel != null) {
            // This fragment is the owner, so updates stop when its lifecycle ends.
            callViewModel.getCallData().observe(this, new Observer() {
               @Override
               public final void onChanged(Object it) {
                  List calls = (List) it;
                  // A null or empty list shows the prompt and hides the list. Otherwise a new
                  // adapter is built for every update.
                  if ((calls != null) && !calls.isEmpty()) {
                     adapterRef.f = new CallListAdapter(calls, new CallListAdapter.OnCallClickListener() {
                        @Override
                        public void onCallClick(CallEntity call) {
                           g.b(call, "call");
                           Intent intent = new Intent(CallsFragment.this.f(), NewCallActivity.class);
                           Bundle bundle = new Bundle();
                           // The tapped call travels under "select_call", so CallEntity must stay
                           // Serializable.
                           bundle.putSerializable("select_call", call);
                           intent.putExtras(bundle);
                           CallsFragment.this.startActivity(intent);
                        }
                     });
                     RecyclerView callList = (RecyclerView) CallsFragment.this.
                             findCachedView(ViewIds.callList);
                     g.a(callList, "callList");
                     callList.setAdapter((CallListAdapter) adapterRef.f);
                     TextView textView = (TextView) CallsFragment.this.findCachedView(ViewIds.txtFirstCallMsg);
                     g.a(textView, "txtFirstCallMsg");
                     textView.setVisibility(8);
                     callList = (RecyclerView) CallsFragment.this.findCachedView(ViewIds.callList);
                     g.a(callList, "callList");
                     callList.setVisibility(0);
                     return;
                  }
                  TextView textView2 = (TextView) CallsFragment.this.findCachedView(ViewIds.txtFirstCallMsg);
                  g.a(textView2, "txtFirstCallMsg");
                  textView2.setVisibility(0);
                  RecyclerView emptyCallList = (RecyclerView) CallsFragment.this.findCachedView(ViewIds.callList);
                  g.a(emptyCallList, "callList");
                  emptyCallList.setVisibility(8);
               }
            });
            return;
         }
         g.c("viewModel");
         throw null;
      }
      // Reached only when getDatabase returned null.
      Toast makeText = Toast.makeText(f(), z().getString(R.string.generalError), Toast.LENGTH_SHORT);
      makeText.show();
      Activity parentActivity = f();
      if (parentActivity != null) {
         parentActivity.finish();
      }
   }

   /**
    * Looks the view up under G() on first use. When G() is null it returns null and caches
    * nothing. A null lookup result is stored but searched again next time.
    */
   public View findCachedView(int id) {
      if (viewCache == null) {
         viewCache = new HashMap();
      }

      View view = (View) viewCache.get(id);
      if (view == null) {
         View rootView = G();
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

   /**
    * initAds runs each time the view is set up, replacing any earlier ad object.
    */
   @Override
   public void setupViews() {
      super.setupViews();
      initAds();
      RecyclerView callList = (RecyclerView) findCachedView(ViewIds.callList);
      g.a(callList, "callList");
      callList.setLayoutManager(new LinearLayoutManager(f(), LinearLayoutManager.VERTICAL, false));
      ((TextView) findCachedView(ViewIds.txtFirstCallMsg)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            Intent intent = new Intent(CallsFragment.this.f(), NewCallActivity.class);
            CallsFragment.this.startActivity(intent);
         }
      });
      ((FloatingActionButton) findCachedView(ViewIds.fabNewCall)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            // The ad step runs first, but NewCallActivity starts whatever it did.
            CallsFragment.onNewCallRequested(CallsFragment.this);
            Intent intent = new Intent(CallsFragment.this.f(), NewCallActivity.class);
            CallsFragment.this.startActivity(intent);
         }
      });
   }
}
