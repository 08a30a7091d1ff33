/*
 * Builds the view model for chats from the ChatDao given at construction, for use with a
 * ViewModelProvider.
 */
package com.elterel.whatsfake.base;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.elterel.whatsfake.persistence.dao.ChatDao;
import com.elterel.whatsfake.viewmodel.ChatsViewModel;

import kotlin.jvm.internal.Intrinsics;

public final class ChatViewModelFactory implements ViewModelProvider.Factory {
   private final ChatDao chatDao;

   @Override
   public <T extends ViewModel> T create(Class<T> modelClass) {
      Intrinsics.checkParameterIsNotNull(modelClass, "modelClass");
      // Each call builds a ChatsViewModel on the same dao, whatever class is asked for.
      return (T) new ChatsViewModel(chatDao);
   }

   public ChatViewModelFactory(ChatDao chatDao) {
      Intrinsics.checkParameterIsNotNull(chatDao, "chatDao");
      this.chatDao = chatDao;
   }

}
