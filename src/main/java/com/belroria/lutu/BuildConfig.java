package com.belroria.lutu;

public final class BuildConfig {
	  public final static boolean DEBUG = false;
}
