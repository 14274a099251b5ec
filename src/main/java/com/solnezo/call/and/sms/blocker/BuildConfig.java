package com.solnezo.call.and.sms.blocker;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
