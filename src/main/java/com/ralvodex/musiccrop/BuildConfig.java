package com.ralvodex.musiccrop;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
