package com.manuelpeinado.quickreturnheader;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
