/*
 * Builds the view model for statuses from the StatusDao given at construction, for use with a
 * ViewModelProvider.
 */
package com.elterel.whatsfake.base;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.elterel.whatsfake.viewmodel.StatusViewModel;
import com.elterel.whatsfake.persistence.dao.StatusDao;

import kotlin.jvm.internal.Intrinsics;

public final class StatusViewModelFactory implements ViewModelProvider.Factory {
   private final StatusDao statusDao;

   @Override
   public <T extends ViewModel> T create(Class<T> modelClass) {
      Intrinsics.checkParameterIsNotNull(modelClass, "modelClass");
      // Each call builds a StatusViewModel on the same dao, whatever class is asked for.
      return (T) new StatusViewModel(statusDao);
   }

   public StatusViewModelFactory(StatusDao statusDao) {
      Intrinsics.checkParameterIsNotNull(statusDao, "statusDao");
      this.statusDao = statusDao;
   }

}
