package com.norlavio.zxing.decode;

/**
 * Source of an intent.
 */
public enum IntentSource {
  /**
   * NONE stands for having no intent source, so code can pass a value here instead of null.
   */
  NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE
}
