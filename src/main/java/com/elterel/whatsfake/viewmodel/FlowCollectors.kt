package com.elterel.whatsfake.viewmodel

// The *ListCollector classes' second constructor parameter, which they never read.
class ChatFlowCollector
class CallFlowCollector
class StatusFlowCollector
class MessageFlowCollector
