/*
 * Builds the view model for the calls screen, handing it the CallDao given at construction;
 * CallsFragment passes one to ViewModelProviders.
 */
package com.elterel.whatsfake.base;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.elterel.whatsfake.persistence.dao.CallDao;
import com.elterel.whatsfake.viewmodel.CallsViewModel;

import kotlin.jvm.internal.Intrinsics;

public final class CallViewModelFactory implements ViewModelProvider.Factory {
   private final CallDao callDao;

   @Override
   public <T extends ViewModel> T create(Class<T> modelClass) {
      Intrinsics.checkParameterIsNotNull(modelClass, "modelClass");
      // Builds a CallsViewModel whatever class is asked for.
      return (T) new CallsViewModel(callDao);
   }

   public CallViewModelFactory(CallDao callDao) {
      Intrinsics.checkParameterIsNotNull(callDao, "callDao");
      this.callDao = callDao;
   }

}
