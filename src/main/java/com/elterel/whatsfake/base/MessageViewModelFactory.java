package com.elterel.whatsfake.base;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.elterel.whatsfake.persistence.dao.MessageDao;
import com.elterel.whatsfake.viewmodel.MessageViewModel;

import kotlin.jvm.internal.Intrinsics;

/**
 * Always builds a MessageViewModel, whatever class is asked for. Every model it creates gets the
 * same dao and the same chat id, passed on unchanged.
 */
public final class MessageViewModelFactory implements ViewModelProvider.Factory {
   private final MessageDao messageDao;
   private final int chatId;

   @Override
   public <T extends ViewModel> T create(Class<T> modelClass) {
      Intrinsics.checkParameterIsNotNull(modelClass, "modelClass");
      return (T) new MessageViewModel(messageDao, chatId);
   }

   public MessageViewModelFactory(MessageDao messageDao, int chatId) {
      Intrinsics.checkParameterIsNotNull(messageDao, "messageDao");
      this.messageDao = messageDao;
      this.chatId = chatId;
   }

}
