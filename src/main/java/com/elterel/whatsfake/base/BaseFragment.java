/*
 * Base for fragments that inflate the layout named by getLayoutId and run per-view hooks. The
 * framework's order drives it: onCreateView inflates, onViewCreated then calls setupViews on the
 * new view, and onDestroyView calls clearViews, so each view tree gets set up and dropped once.
 */
package com.elterel.whatsfake.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseFragment extends Fragment {
   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // clearViews runs after the superclass call, so any views a subclass cached are dropped each
      // time onDestroyView runs.
      clearViews();
   }

   @Override
   public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
      Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
      // With no parent and attachToRoot false, the inflated root comes back on its own and its
      // layout_ attributes are not resolved against a container.
      return layoutInflater.inflate(getLayoutId(),null, false);
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
      Intrinsics.checkParameterIsNotNull(menu, "menu");
      Intrinsics.checkParameterIsNotNull(menuInflater, "inflater");
      super.onCreateOptionsMenu(menu, menuInflater);
   }

   @Override
   public void onViewCreated(View view, Bundle bundle) {
      Intrinsics.checkParameterIsNotNull(view, "view");
      super.onViewCreated(view, bundle);
      // setupViews runs after the superclass call, when the view exists, so subclasses can look
      // views up there.
      setupViews();
   }

   @Override
   public void onActivityCreated(Bundle bundle) {
      super.onActivityCreated(bundle);
   }

   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
   }

   public abstract void clearViews();

   /**
    * returns layoutId
    */
   protected abstract int getLayoutId();

   /**
    * setup views after view created
    */
   public void setupViews() {
   }
}
